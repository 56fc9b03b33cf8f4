/*
 * Checks single game rules: level thresholds, buff arithmetic, object groups, text wrapping, frame
 * clipping, map loading, contact damage and potions. The first three tests build Hero and
 * SkillBase directly and need no phone. The others first call Phone.canvas() or Phone.newGame(),
 * because they use the running MIDlet's fonts and resources or the game's own thread.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The rules the jobs rest on, through the classes' own members or the keys that reach them. */
public class RulesTest {

    @Test
    public void levelUpTakesOneLevelPerCallAt50And200And500() {
        // Each levelUp call raises at most one level, and only once experience reaches the next
        // threshold of 50, 200 or 500. With 600 experience, three calls climb from level 1 to 4
        // and the fourth call refuses. With 199, the hero reaches 2 but not 3. Level 2 brings
        // maxHp 65 and one skill point.
        Hero hero = new Hero(0);
        hero.experience = 49;
        assertFalse(hero.levelUp());
        hero.experience = 600;
        assertTrue(hero.levelUp());
        assertEquals(2, hero.level2);
        assertEquals(65, hero.maxHp);
        assertEquals(1, hero.skillPoints);
        assertTrue(hero.levelUp());
        assertTrue(hero.levelUp());
        assertEquals(4, hero.level2);
        assertFalse(hero.levelUp());
        Hero two = new Hero(0);
        two.experience = 199;
        assertTrue(two.levelUp());
        assertFalse(two.levelUp());
        two.experience = 200;
        assertTrue(two.levelUp());
        two.experience = 499;
        assertFalse(two.levelUp());
    }

    @Test
    public void buffFlagsRaiseTheirStatsByHalf() {
        // The base stats are attack 16, defense 7 and magic 5. flags[0] raises attack and magic by
        // half, 16 to 24 and 5 to 7 in integer division. flags[1] raises defense, 7 to 10, and
        // flags[2] raises attack. Emptying equippedSlots[2] drops the boosted attack to 15.
        Hero hero = new Hero(0);
        assertEquals(16, hero.getAttack());
        assertEquals(7, hero.getDefense());
        assertEquals(5, hero.getMagicAttack());
        hero.flags[0] = true;
        assertEquals(24, hero.getAttack());
        assertEquals(7, hero.getMagicAttack());
        assertEquals(7, hero.getDefense());
        hero.flags[0] = false;
        hero.flags[1] = true;
        assertEquals(16, hero.getAttack());
        assertEquals(10, hero.getDefense());
        hero.flags[2] = true;
        assertEquals(24, hero.getAttack());
        hero.equippedSlots[2] = 0;
        hero.equippedSlots[4] = 46;
        assertEquals(15, hero.getAttack());
        assertEquals(46, hero.getDefense()); // (5 + 2 + 24) * 3 / 2
    }

    @Test
    public void objectGroupsSplitZeroTo71() {
        for (int level = 0; level <= 71; level++) {
            SkillBase o = new SkillBase(level);
            // Each level from 0 to 71 is exactly one of actor or scenery, and each actor is
            // exactly one of mover or pickup.
            assertNotEquals(level + "", SkillBase.isActor(level), SkillBase.isScenery(level));
            assertEquals(level + "", SkillBase.isActor(level), o.isMover() ^ o.isPickup());
        }
    }

    @Test(timeout = 60000)
    public void wrapTextBreaksOnWidthAndNewline() throws Exception {
        // Only the running phone supplies the Font used for the widths.
        Phone.canvas();
        javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(0, 0, 8);
        int w = font.stringWidth("abc");
        // At the width of "abc", "abcabca" breaks into 3, 3 and 1 characters. A blank line stays
        // as "", a trailing newline adds no line, and empty input gives one empty line. At width
        // 1, each character still gets its own line.
        assertArrayEquals(new String[] { "abc", "abc", "a" }, SealOfDark.instance.wrapText("abcabca", w, font));
        assertArrayEquals(new String[] { "ab", "", "c" }, SealOfDark.instance.wrapText("ab\n\nc", w, font));
        assertArrayEquals(new String[] { "ab" }, SealOfDark.instance.wrapText("ab\n", w, font));
        assertArrayEquals(new String[] { "" }, SealOfDark.instance.wrapText("", w, font));
        assertArrayEquals(new String[] { "a", "b" }, SealOfDark.instance.wrapText("ab", 1, font));
    }

    @Test
    public void imageSequenceReadsEveryFrameAndClipsAtTheEdge() throws Exception {
        Phone.canvas();
        // The boss sequence loads 12 frames, each 30 px wide and high.
        ImageSequence boss = new ImageSequence("/boss", 3, 4);
        boss.load();
        for (javax.microedition.lcdui.Image frame : boss.frames) {
            assertEquals(30, frame.getWidth());
        }
        assertEquals(30, boss.frameHeight);
        Phone.Screen screen = new Phone.Screen();
        // drawFrame clips to the part of the frame on screen. At x -10 the clip starts at 0 and is
        // 20 wide; at y -25 it starts at 0 and is 5 high.
        boss.drawFrame(screen, 11, -10, 5);
        assertArrayEquals(new int[] { 0, 5, 20, 30 }, screen.clip);
        boss.drawFrame(screen, 2, 40, -25);
        assertArrayEquals(new int[] { 40, 0, 30, 5 }, screen.clip);
        boss.clearFrames();
        screen.clip = null;
        // After clearFrames, drawFrame sets no clip, and a later load fills the frames again.
        boss.drawFrame(screen, 0, 1, 1);
        assertNull(screen.clip);
        boss.load();
        assertNotNull(boss.frames[11]);
    }

    @Test
    public void loadMapReadsRunsAndPassableTiles() throws Exception {
        GameCanvas game = Phone.newGame();
        byte[] tiles = (byte[]) Phone.get(game, "mapTiles");
        byte[] walkable = (byte[]) Phone.get(game, "walkable");
        // The town is 30 by 30 tiles indexed row * 30 + column. walkable holds 0 for tile types 0
        // to 3 and 1 for types 4 to 7. maxScrollX is 600, 30 tiles of 20 px, less 176.
        assertEquals(900, tiles.length);
        assertEquals(4, tiles[0]);
        assertEquals(4, tiles[29 * 30 + 29]);
        assertEquals(0, tiles[30 + 1]);
        assertEquals(5, tiles[17 * 30 + 3]);
        assertEquals(0, tiles[17 * 30 + 10]);
        assertEquals(1, tiles[21 * 30 + 5]);
        assertArrayEquals(new byte[] { 0, 0, 0, 0, 1, 1, 1, 1 }, java.util.Arrays.copyOf(walkable, 8));
        assertEquals(600 - 176, game.maxScrollX);
    }

    @Test
    public void contactHitsTakeAtLeastOneAndKillBelowZero() throws Exception {
        GameCanvas game = Phone.newGame();
        GameTest.toOutskirts(game);
        game.hero.defense = 40; // getDefense 42 against a level-1 hit of 30
        game.hero.hp = 2;
        // Defense above the hit's strength still costs 1 HP per contact. At 0 HP no dialog opens,
        // and the next hit starts the map change that brings the hero back with 1 HP.
        Phone.walkTo(game, 200, 110);
        Phone.down(Phone.DOWN);
        Phone.waitFor("first hit", () -> game.hero.hp == 1);
        Phone.waitFor("second hit", () -> game.hero.hp == 0);
        assertEquals(-1, Phone.get(GameCanvas.class, "mode"));
        Phone.waitFor("third hit", () -> (Boolean) Phone.get(game, "changingMap"));
        Phone.up(Phone.DOWN);
        assertEquals(1, game.hero.hp);
    }

    @Test
    public void potionsStopAtTheMaximumAndAreRefusedWhenNothingIsMissing() throws Exception {
        GameCanvas game = Phone.newGame();
        Hero hero = game.hero;
        int[] bag = hero.itemIds;
        // Cells 0 to 5 receive items 16, 17, 20, 22, 24 and 21, and the presses below use them in
        // that order.
        System.arraycopy(new int[] { 16, 17, 20, 22, 24, 21 }, 0, bag, 0, 6);
        Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE); // items and equipment
        hero.hp = 55;
        // The HP potion stops at the 60 maximum, taking 55 to 60, and the MP potion is refused
        // while MP is full.
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertEquals(60, hero.hp);
        Phone.press(Phone.RIGHT, Phone.FIRE, Phone.FIRE); // MP potion at full MP
        assertEquals(17, bag[1]);
        hero.mp = 10;
        hero.hp = 59;
        // Item 20 gives a fifth of each stat, taking MP from 10 to 18 and capping HP at 60. Item
        // 24 stays in its cell after use, item 22 restores MP to 40, and item 21 is refused when
        // nothing is missing.
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.FIRE); // a fifth of each
        assertEquals(18, hero.mp);
        assertEquals(60, hero.hp);
        assertEquals(0, bag[2]);
        Phone.press(Phone.DOWN, Phone.RIGHT, Phone.FIRE, Phone.FIRE); // item 24 is never used up
        assertEquals(24, bag[4]);
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE); // full restore
        assertEquals(40, hero.mp);
        assertEquals(0, bag[3]);
        Phone.press(Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.FIRE); // half of each, nothing missing
        assertEquals(21, bag[5]);
    }
}
