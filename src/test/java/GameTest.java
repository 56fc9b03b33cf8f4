import static org.junit.Assert.*;

import org.junit.Test;

/** The running game, GameCanvas, reached from the main menu as a player does. */
public class GameTest {

    @Test
    public void newGamePutsHeroAtTownStartWithNpcsInTheirRows() throws Exception {
        GameCanvas game = Phone.newGame();
        assertEquals(0, game.currentMap);
        assertEquals(300, game.hero.stunTurns);
        assertEquals(200, game.hero.slowTurns);
        SkillBase[] rows = (SkillBase[]) Phone.get(game, "cellLists");
        assertEquals(10, rows[2 * (50 / 20)].level);
        assertEquals(11, rows[2 * (80 / 20)].level);
        assertEquals(12, rows[2 * (280 / 20)].level);
        assertEquals(13, rows[2 * (140 / 20)].level);
        assertEquals(14, rows[2 * (140 / 20)].prevLink.level);
    }
}
