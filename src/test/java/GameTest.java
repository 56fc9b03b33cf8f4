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

    /** Walks the town's forward zone and waits for the outskirts. */
    static void toOutskirts(GameCanvas game) throws Exception {
        Phone.walkTo(game, 420, 380);
        Phone.down(Phone.DOWN);
        Phone.waitFor("forward zone", () -> (Boolean) Phone.get(game, "changingMap"));
        Phone.up(Phone.DOWN);
        Phone.waitFor("outskirts", () -> game.currentMap == 1 && !(Boolean) Phone.get(game, "changingMap"));
    }

    @Test
    public void saveThenLoadRestoresTheGame() throws Exception {
        GameCanvas2 canvas = Phone.home();
        Phone.press(Phone.DOWN, Phone.FIRE); // 读取 with no save yet
        Phone.waitFor("no-record notice", () -> (Boolean) Phone.get(canvas, "error_menu"));
        Phone.waitFor("back to the main menu", () -> Phone.state() == 3);
        GameCanvas game = Phone.newGame();
        toOutskirts(game);
        Phone.walkTo(game, 100, 110);
        Phone.set(game, "gold", 345);
        game.hero.experience = 77;
        game.hero.skillLevels[1] = 2;
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE); // 存储
        java.util.List<String> saved = Phone.objects(game);
        int x = game.hero.stunTurns, y = game.hero.slowTurns;
        Phone.waitFor("save fade", () -> !game.inStartMenu);
        Phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE); // 退出
        Phone.waitFor("main menu", () -> Phone.state() == 3);
        Phone.press(Phone.DOWN, Phone.FIRE); // 读取
        Phone.waitFor("loaded game", () -> Phone.state() == 5);
        GameCanvas loaded = Phone.game();
        assertNotSame(game, loaded);
        assertEquals(0, Phone.get(GameCanvas.class, "mode")); // the welcome dialog
        assertEquals(1, loaded.currentMap);
        assertEquals(345, Phone.get(loaded, "gold"));
        assertEquals(x, loaded.hero.stunTurns);
        assertEquals(y, loaded.hero.slowTurns);
        assertEquals(77, loaded.hero.experience);
        assertEquals(2, loaded.hero.skillLevels[1]);
        assertEquals(saved, Phone.objects(loaded));
    }

    @Test
    public void helpFromTheStartMenuReturnsToIt() throws Exception {
        GameCanvas game = Phone.newGame();
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE); // 帮助
        Phone.waitFor("help", () -> Phone.state() == 8);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("game", () -> Phone.state() == 5);
        Thread.sleep(100);
        assertEquals(5, Phone.state());
        assertTrue(game.inStartMenu);
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE); // 继续
        assertFalse(game.inStartMenu);
        int x = game.hero.stunTurns;
        Phone.walkTo(game, x - 40, game.hero.slowTurns);
    }
}
