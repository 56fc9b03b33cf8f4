/*
 * Plays the running game with the key presses a player would use, starting each test from
 * Phone.newGame(), which goes from the main menu through the story into the town, map 0. The game
 * moves the hero and monsters on its own thread, so these helpers hold direction keys with down
 * and up instead of tapping them, poll with waitFor, and read private fields by reflection. Map
 * objects are filed in cellLists at even indexes, each row chained through prevLink. find and
 * awaitObject walk those rows by level, fight steers the hero at one object, and toOutskirts and
 * holdUntilMap move between the town and map 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

/** The running game, GameCanvas, reached from the main menu as a player does. */
public class GameTest {

    @Test
    public void newGamePutsHeroAtTownStartWithNpcsInTheirRows() throws Exception {
        GameCanvas game = Phone.newGame();
        assertEquals(0, game.currentMap);
        // newGame puts the hero at (300,200) in map 0; the death and return-scroll tests expect
        // this same point.
        assertEquals(300, game.hero.x);
        assertEquals(200, game.hero.y);
        SkillBase[] rows = (SkillBase[]) Phone.get(game, "cellLists");
        // A row index is 2 * (y / 20): an NPC at y 50 is in cellLists[4], one at y 280 in
        // cellLists[28]. Levels 13 and 14 share the y 140 row, with 14 linked behind 13 through
        // prevLink.
        assertEquals(10, rows[2 * (50 / 20)].level);
        assertEquals(11, rows[2 * (80 / 20)].level);
        assertEquals(12, rows[2 * (280 / 20)].level);
        assertEquals(13, rows[2 * (140 / 20)].level);
        assertEquals(14, rows[2 * (140 / 20)].prevLink.level);
        // Sound 2 plays in town, and painting the town map and HUD draws no strings.
        assertEquals(Phone.PLAYING, tune(2).getState());
        assertTrue(Phone.texts(game).isEmpty()); // the map and HUD are sprites only
    }

    /**
     * Reads the sound array from the front-end canvas, which owns the tunes for both the menus and
     * the game.
     */
    static Sound tune(int i) throws Exception {
        return ((Sound[]) Phone.get(Phone.canvas(), "snd"))[i];
    }

    /** Presses FIRE until the open dialog has closed. */
    static void readDialog() throws Exception {
        // Presses FIRE six times at most, stopping once the static mode reads -1, the value for no
        // open dialog.
        for (int i = 0; i < 6 && (Integer) Phone.get(GameCanvas.class, "mode") != -1; i++) {
            Phone.press(Phone.FIRE);
        }
        assertEquals(-1, Phone.get(GameCanvas.class, "mode"));
    }

    /** One walk of the rows; the game's thread may move a monster out of the walk's way meanwhile. */
    static SkillBase find(GameCanvas game, int level) throws Exception {
        // Walks the rows without holding any lock of the game's, so an object moving between rows
        // can be missed; awaitObject retries for that reason.
        for (SkillBase o : (SkillBase[]) Phone.get(game, "cellLists")) {
            for (; o != null; o = o.prevLink) {
                if (o.level == level) {
                    return o;
                }
            }
        }
        // Returns null when no row holds this level.
        return null;
    }

    /** Walks the rows until an object of this level is found, so a momentary miss does not count. */
    static SkillBase awaitObject(GameCanvas game, int level) throws Exception {
        SkillBase[] found = new SkillBase[1];
        // The lambda keeps its hit in found[0], because a lambda cannot assign a local variable of
        // the enclosing method.
        Phone.waitFor("level " + level + " in the rows", () -> (found[0] = find(game, level)) != null);
        return found[0];
    }

    /** Walks at the first monster of this level along the longer axis, swinging, until its HP is gone (the boss stays in its row after death). */
    static SkillBase fight(GameCanvas game, int level) throws Exception {
        SkillBase foe = awaitObject(game, level);
        int held = 0;
        // The fight gets twenty seconds before the assertion in the loop fails.
        long end = System.currentTimeMillis() + 20000;
        while (foe.hp > 0) {
            assertTrue("still fighting " + level, System.currentTimeMillis() < end);
            int dx = foe.x - game.hero.x, dy = foe.y - game.hero.y;
            // Steers along the axis with the larger gap, and a tie goes to the vertical key. For
            // example, dx 30 and dy -10 give RIGHT; dx 5 and dy -5 give UP.
            int key = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? Phone.RIGHT : Phone.LEFT) : (dy > 0 ? Phone.DOWN : Phone.UP);
            // The direction changes only when the chosen key changes, so the hero's walk is not
            // restarted on every loop. The old key is released first, so two directions are never
            // held at once.
            if (key != held) {
                if (held != 0) {
                    Phone.up(held);
                }
                // held is 0 only before the first key, so the release above is skipped on the
                // first pass.
                Phone.down(held = key);
            }
            // Each loop swings once, and the 15 ms sleep lets the game thread advance between
            // swings.
            Phone.press(Phone.FIRE);
            Thread.sleep(15);
        }
        // Releases the last direction, so the next step in the test starts with no key held.
        Phone.up(held);
        return foe;
    }

    @Test
    public void walkingMovesHeroAndCameraUntilBlocked() throws Exception {
        GameCanvas game = Phone.newGame();
        Hero hero = game.hero;
        // LEFT is held and UP is then pressed over it; while both are held, the later key drives
        // the hero.
        Phone.down(Phone.LEFT);
        Phone.waitFor("left", () -> hero.x < 280);
        Phone.down(Phone.UP);
        Phone.waitFor("up", () -> hero.y < 180);
        Phone.up(Phone.UP); // LEFT, held before, takes over again
        int x = hero.x, y = hero.y;
        Phone.waitFor("left again", () -> hero.x < x - 20);
        assertEquals(y, hero.y);
        Phone.up(Phone.LEFT);
        Thread.sleep(50);
        // The camera keeps the hero 88 px from its left edge. On y it keeps 110 px, clamped at 0:
        // hero.y 150 gives cameraY 40, and hero.y 100 gives 0.
        assertEquals(hero.x - 88, Phone.get(game, "cameraX"));
        assertEquals(hero.y - 110 < 0 ? 0 : hero.y - 110, Phone.get(game, "cameraY"));
        Phone.walkTo(game, 300, 140);
        Phone.down(Phone.LEFT); // the mother stands at (210,140)
        // After the hero reaches the mother at x 210, another 300 ms of holding LEFT still leaves
        // it at x 224 or more, so she blocks it.
        Phone.waitFor("mother", () -> hero.x < 230);
        Thread.sleep(300);
        assertTrue(hero.x >= 224);
        Phone.up(Phone.LEFT);
        Phone.down(Phone.UP); // the border
        // At the top of the map the hero stops at y 20 or more, even with UP held.
        Phone.waitFor("border", () -> hero.y < 24);
        Thread.sleep(300);
        assertTrue(hero.y >= 20);
        Phone.up(Phone.UP);
        // Each NO_ACTION press flips showMinimap, so two presses restore it.
        Phone.press(Phone.NO_ACTION);
        assertFalse((Boolean) Phone.get(game, "showMinimap")); // minimap off
        Phone.press(Phone.NO_ACTION);
        assertTrue((Boolean) Phone.get(game, "showMinimap"));
    }

    @Test
    public void townNpcsTalk() throws Exception {
        GameCanvas game = Phone.newGame();
        // The soldier cycles through three tips, so the fourth talk repeats the first.
        Phone.walkTo(game, 120, 250); // soldier: three tips in turn
        java.util.List<Object> tips = new java.util.ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.FIRE);
            // dialogText is read while the dialog is open, before readDialog closes it.
            assertEquals(3, Phone.get(GameCanvas.class, "mode"));
            tips.add(Phone.get(game, "dialogText"));
            readDialog();
        }
        assertEquals(3, new java.util.HashSet<>(tips.subList(0, 3)).size());
        assertEquals(tips.get(0), tips.get(3));
        Phone.walkTo(game, 100, 60); // doctor: potion shop
        Phone.press(Phone.FIRE);
        // The dialog mode tells which NPC spoke: 1 for the doctor, 2 the blacksmith, 4 the elder,
        // 5 the mother. After their dialog the doctor and the blacksmith open a shop, and
        // useAltItems marks the blacksmith's stock.
        assertEquals(1, Phone.get(GameCanvas.class, "mode"));
        readDialog();
        assertTrue((Boolean) Phone.get(game, "inShop"));
        assertFalse((Boolean) Phone.get(game, "useAltItems"));
        // RIGHT_SOFT leaves the shop before the hero walks on.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.walkTo(game, 230, 80); // blacksmith: equipment shop
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.get(GameCanvas.class, "mode"));
        readDialog();
        assertTrue((Boolean) Phone.get(game, "useAltItems"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.walkTo(game, 190, 140); // mother
        Phone.press(Phone.FIRE);
        assertEquals(5, Phone.get(GameCanvas.class, "mode"));
        readDialog();
        // Talking to the mother does not open a shop.
        assertFalse((Boolean) Phone.get(game, "inShop"));
    }

    @Test
    public void shopBuysAndSells() throws Exception {
        GameCanvas game = Phone.newGame();
        // bag is the hero's own itemIds array, so reads through it show the game's changes
        // directly.
        int[] bag = game.hero.itemIds;
        Phone.walkTo(game, 100, 60);
        Phone.press(Phone.FIRE);
        readDialog();
        // Item 16 costs 20, and the game starts with 20 gold, so one buy leaves 0 gold and puts
        // the item in bag[5].
        Phone.press(Phone.GAME_D, Phone.FIRE, Phone.FIRE); // stock: item 16 for 20 gold
        assertEquals(0, Phone.get(game, "gold"));
        assertEquals(16, bag[5]);
        // A second buy with 0 gold leaves bag[6] empty.
        Phone.press(Phone.FIRE, Phone.FIRE); // no gold left
        assertEquals(0, bag[6]);
        // Selling cell 4, index 3, which holds item 18, pays 20 gold and empties the cell.
        Phone.press(Phone.GAME_D, Phone.DOWN, Phone.FIRE, Phone.FIRE); // sell bag cell 4, item 18
        assertEquals(20, Phone.get(game, "gold"));
        assertEquals(0, bag[3]);
        // Filling every cell with 17 leaves no room, so the next buy takes no gold and the shop
        // stays open.
        java.util.Arrays.fill(bag, 17);
        Phone.press(Phone.GAME_D, Phone.FIRE, Phone.FIRE); // the bag is full
        assertEquals(20, Phone.get(game, "gold"));
        assertTrue((Boolean) Phone.get(game, "inShop"));
        // The paint inside texts must leave the number sprites loaded, up to frame 9.
        Phone.texts(game);
        assertNotNull(((ImageSequence) Phone.get(game, "numberSprites")).frames[9]);
    }

    @Test
    public void forwardAndBackZonesChangeMapAndTune() throws Exception {
        GameCanvas game = Phone.newGame();
        // Entering map 1 puts the hero at x 60 and swaps tune 2 for tune 3.
        toOutskirts(game);
        assertEquals(60, game.hero.x);
        assertEquals(Phone.PLAYING, tune(3).getState());
        assertEquals(Phone.STOPPED, tune(2).getState());
        // The boss, level 7, walks between rows, so awaitObject retries. Back in town find gives
        // null, since the town's rows hold no level 7.
        awaitObject(game, 7); // the boss, walking its rows
        // Holding UP reaches the back zone, which returns the hero to the town at (420,460).
        holdUntilMap(game, Phone.UP, 0); // the back zone
        assertEquals(420, game.hero.x);
        assertEquals(460, game.hero.y);
        assertEquals(Phone.PLAYING, tune(2).getState());
        assertNull(find(game, 7));
    }

    @Test
    public void killingAMonsterGivesExperienceAndADrop() throws Exception {
        GameCanvas game = Phone.newGame();
        toOutskirts(game);
        // Raising both HP and maxHp to 5000 keeps the hero alive through the fight.
        game.hero.hp = game.hero.maxHp = 5000;
        // The game draws its rolls from this field, so this subclass makes every nextInt() return
        // 60 for the rest of the test.
        game.random = new java.util.Random() {
            public int nextInt() {
                return 60; // a roll of 60: gold
            }
        };
        SkillBase foe = fight(game, 1);
        // Killing a level-1 monster gives 100 experience, which passes the 50 threshold, so the
        // hero reaches level 2 and the level-up line shows in floatText.
        Phone.waitFor("experience", () -> game.hero.experience == 100);
        Phone.waitFor("level up", () -> "我似乎更加强壮了".equals(Phone.get(game, "floatText")));
        assertEquals(2, game.hero.level2);
        // Walking to the monster's last position picks up its gold: the starting 20 plus 100 makes
        // 120.
        Phone.walkTo(game, foe.x, foe.y); // onto the gold it dropped, if the held key has not already
        Phone.waitFor("gold worth 100 picked up", () -> (Integer) Phone.get(game, "gold") == 120);
    }

    @Test
    public void dyingSendsTheHeroBackToTown() throws Exception {
        GameCanvas game = Phone.newGame();
        toOutskirts(game);
        // With 1 HP the next contact hit kills. Death sends the hero to (300,200) in map 0 and
        // sets HP to 1.
        game.hero.hp = 1;
        Phone.walkTo(game, 200, 110);
        holdUntilMap(game, Phone.DOWN, 0); // into the monster until it kills
        assertEquals(300, game.hero.x);
        assertEquals(200, game.hero.y);
        assertEquals(1, game.hero.hp);
    }

    @Test
    public void skillsAreChosenUpgradedAndCast() throws Exception {
        GameCanvas game = Phone.newGame();
        toOutskirts(game);
        Hero hero = game.hero;
        // The test sets level 6 and two skill points; the two upgrades below spend both points,
        // and a third is refused.
        hero.level2 = 6;
        hero.skillPoints = 2;
        // RIGHT_SOFT opens the status menu, and the third entry is the skills page.
        Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE); // status, skills
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE); // 剑气, 升级
        assertEquals(1, hero.skillLevels[2]);
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE); // 主魔法
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE); // 祈祷, 升级
        Phone.press(Phone.UP, Phone.FIRE); // 副魔法
        assertEquals(0, hero.skillPoints);
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE); // no points left
        assertEquals(1, hero.skillLevels[2]);
        Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertFalse((Boolean) Phone.get(game, "inStatus"));
        // A cast of skill 2 costs 5 MP, taking the full 40 down to 35.
        Phone.press(Phone.FIRE, Phone.FIRE); // 剑气 flies; the second press falls inside the cast rate
        assertEquals(35, hero.mp);
        // The flying sword is filed in the rows as a level-28 object, and its hp counts down the
        // range it has left.
        SkillBase sword = awaitObject(game, 28);
        Phone.waitFor("剑气 spends its range", () -> sword.hp < 0);
        hero.hp = 30;
        // Prayer costs 10 MP, taking 35 to 25, and heals 12 of the 60 maximum, taking 30 to 42.
        Phone.press(Phone.GAME_B); // prayer heals 20% of 60
        assertEquals(25, hero.mp);
        assertEquals(42, hero.hp);
        int icon = game.magicEffects.effectTimers[0]; // 20 frames, counted down by each paint since
        assertTrue("prayer icon " + icon, icon > 0 && icon <= 20);
    }

    @Test
    public void statusMenuUsesEquipsAndUnequips() throws Exception {
        GameCanvas game = Phone.newGame();
        Hero hero = game.hero;
        Phone.press(Phone.RIGHT_SOFT, Phone.FIRE); // stats page
        // The stats page paints the gold line, which shows the starting 20.
        assertTrue(Phone.texts(game).contains("金钱 20"));
        Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE); // items and equipment
        // A potion at full HP is refused and stays in cell 0; at 30 HP it heals to 50 and empties
        // the cell.
        Phone.press(Phone.FIRE, Phone.FIRE); // potion at full health: refused
        assertEquals(16, hero.itemIds[0]);
        hero.hp = 30;
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertEquals(50, hero.hp);
        assertEquals(0, hero.itemIds[0]);
        // Item 41, placed in cell 6, goes into equippedSlots[4] when equipped.
        hero.itemIds[5] = 41;
        Phone.press(Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.FIRE); // equip cell 6
        assertEquals(41, hero.equippedSlots[4]);
        assertEquals(0, hero.itemIds[5]);
        // Unequipping slot index 3 puts item 35 into bag cell 0, which the potion emptied.
        Phone.press(Phone.GAME_D, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.FIRE); // unequip slot 4
        assertEquals(0, hero.equippedSlots[3]);
        assertEquals(35, hero.itemIds[0]);
        Phone.press(Phone.GAME_D, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE); // discard cell 4
        assertEquals(0, hero.itemIds[3]);
        // The return scroll closes the status menu and starts a map change to the town start at x
        // 300.
        Phone.press(Phone.DOWN, Phone.RIGHT, Phone.FIRE, Phone.FIRE); // return scroll in cell 5
        assertEquals(0, hero.itemIds[4]);
        assertFalse((Boolean) Phone.get(game, "inStatus"));
        Phone.waitFor("town start", () -> hero.x == 300 && !(Boolean) Phone.get(game, "changingMap"));
    }

    @Test
    public void killingTheBossEndsTheGame() throws Exception {
        GameCanvas game = Phone.newGame();
        toOutskirts(game);
        // Raised HP, maxHp and attack let the hero beat the boss; the walk to (560,400) first
        // brings it near the boss's rows.
        game.hero.hp = game.hero.maxHp = 30000;
        game.hero.attack = 1000;
        Phone.walkTo(game, 560, 400);
        fight(game, 7);
        // Killing the boss shows state 13, the closing text, and the game then returns to state 3
        // on its own.
        Phone.waitFor("closing text", () -> Phone.state() == 13);
        Phone.waitFor("main menu", () -> Phone.state() == 3);
    }

    @Test
    public void elderStartsTheQuest() throws Exception {
        GameCanvas game = Phone.newGame();
        // The elder stands on the y 140 row, left of the mother. Mode 4 starts the quest and sets
        // questFlags[0].
        Phone.walkTo(game, 150, 140);
        Phone.press(Phone.FIRE);
        assertEquals(4, Phone.get(GameCanvas.class, "mode"));
        readDialog();
        assertTrue(game.questFlags[0]);
        Phone.press(Phone.RIGHT_SOFT, Phone.FIRE);
        assertTrue(Phone.texts(game).contains("任务 冰原1:12冰原2:11"));
        Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        game.questFlags[2] = true; // the ice fields cleared
        // With questFlags[2] set, the elder gives mode 6 and then mode 7. Afterwards the bag holds
        // item 64 and no longer holds item 34.
        Phone.press(Phone.FIRE);
        assertEquals(6, Phone.get(GameCanvas.class, "mode"));
        readDialog(); // the reward, then dialog 7
        Phone.press(Phone.FIRE);
        assertEquals(7, Phone.get(GameCanvas.class, "mode"));
        readDialog();
        java.util.List<Integer> bag = new java.util.ArrayList<>();
        for (int item : game.hero.itemIds) {
            bag.add(item);
        }
        assertTrue(bag.contains(64));
        assertFalse(bag.contains(34));
        // With itemFlags[0] set, the mother's next dialog is mode 8.
        game.itemFlags[0] = true; // the three-headed dog killed
        Phone.walkTo(game, 190, 140); // mother
        Phone.press(Phone.FIRE);
        assertEquals(8, Phone.get(GameCanvas.class, "mode"));
    }

    /** Walks the town's forward zone and waits for the outskirts. */
    static void toOutskirts(GameCanvas game) throws Exception {
        Phone.walkTo(game, 420, 380);
        // Holding DOWN from (420,380) enters the forward zone to map 1.
        holdUntilMap(game, Phone.DOWN, 1);
    }

    /** Holds a direction until a map change starts, lets go, then waits for that map. */
    static void holdUntilMap(GameCanvas game, int key, int map) throws Exception {
        Phone.down(key);
        // Letting go once changingMap is set keeps the hero from walking on into the new map. The
        // second wait needs the change to have finished, not only currentMap to be set.
        Phone.waitFor("map change", () -> (Boolean) Phone.get(game, "changingMap"));
        Phone.up(key);
        Phone.waitFor("map " + map, () -> game.currentMap == map && !(Boolean) Phone.get(game, "changingMap"));
    }

    @Test
    public void saveThenLoadRestoresTheGame() throws Exception {
        GameCanvas2 canvas = Phone.home();
        // The phone's RMS is kept in memory for this JVM, and nothing has been saved yet. Loading
        // therefore shows error_menu and returns to the main menu on its own.
        Phone.press(Phone.DOWN, Phone.FIRE); // 读取 with no save yet
        Phone.waitFor("no-record notice", () -> (Boolean) Phone.get(canvas, "error_menu"));
        Phone.waitFor("back to the main menu", () -> Phone.state() == 3);
        GameCanvas game = Phone.newGame();
        toOutskirts(game);
        Phone.walkTo(game, 100, 110);
        Phone.set(game, "gold", 345);
        game.hero.experience = 77;
        game.hero.skillLevels[1] = 2;
        game.hero.skillLevels[7] = 3;
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE); // 存储
        // The objects are listed, sorted, just after saving, so they can be compared with the
        // loaded map's rows.
        java.util.List<String> saved = Phone.objects(game);
        int x = game.hero.x, y = game.hero.y;
        // inStartMenu clears when the save fade ends.
        Phone.waitFor("save fade", () -> !game.inStartMenu);
        Phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE); // 退出
        Phone.waitFor("main menu", () -> Phone.state() == 3);
        Phone.press(Phone.DOWN, Phone.FIRE); // 读取
        Phone.waitFor("loaded game", () -> Phone.state() == 5);
        // Loading creates a new GameCanvas, so the old game's fields are not what is read below.
        GameCanvas loaded = Phone.game();
        assertNotSame(game, loaded);
        // A loaded game opens with dialog mode 0.
        assertEquals(0, Phone.get(GameCanvas.class, "mode")); // the welcome dialog
        assertEquals(1, loaded.currentMap);
        assertEquals(345, Phone.get(loaded, "gold"));
        assertEquals(x, loaded.hero.x);
        assertEquals(y, loaded.hero.y);
        assertEquals(77, loaded.hero.experience);
        assertEquals(2, loaded.hero.skillLevels[1]);
        assertEquals(3, loaded.hero.skillLevels[7]);
        // The loaded rows hold the same objects at the same places as the saved ones.
        assertEquals(saved, Phone.objects(loaded));
    }

    @Test
    public void helpFromTheStartMenuReturnsToIt() throws Exception {
        GameCanvas game = Phone.newGame();
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE); // 帮助
        Phone.waitFor("help", () -> Phone.state() == 8);
        Phone.press(Phone.RIGHT_SOFT);
        // Leaving help from the start menu returns to state 5 with the start menu still open, and
        // the 100 ms sleep checks that it stays there.
        Phone.waitFor("game", () -> Phone.state() == 5);
        Thread.sleep(100);
        assertEquals(5, Phone.state());
        assertTrue(game.inStartMenu);
        // After 继续 closes the start menu, the walk checks that the hero moves again.
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE); // 继续
        assertFalse(game.inStartMenu);
        int x = game.hero.x;
        Phone.walkTo(game, x - 40, game.hero.y);
    }
}
