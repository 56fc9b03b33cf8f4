import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts SealOfDark once per test JVM in MicroEmulator's Headless phone and presses its keys the
 * way the phone does. The game keeps running on its own thread, so checks wait for what they expect.
 */
class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static final int GAME_B = '3', GAME_D = '9', NO_ACTION = '0';
    /** Sound.getState() while a tune plays, and after it stopped. */
    static final int PLAYING = 0, STOPPED = 1;

    interface Check {
        boolean ok() throws Exception;
    }

    static GameCanvas2 canvas() throws Exception {
        if (SealOfDark.instance == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "SealOfDark" });
            waitFor("main menu", () -> SealOfDark.instance != null && state() == 3);
        }
        return SealOfDark.instance.gameCanvas;
    }

    static int state() throws Exception {
        return (Byte) get(SealOfDark.instance.gameCanvas, "state");
    }

    static GameCanvas game() throws Exception {
        return (GameCanvas) get(canvas(), "gameCanvas");
    }

    /** Back to the main menu between tests, whatever the last one left open. */
    static GameCanvas2 home() throws Exception {
        GameCanvas2 canvas = canvas();
        onPhone(() -> canvas.changeState((byte) 3));
        return canvas;
    }

    /** From the main menu: 新游戏, the story skipped with FIRE, the loading bar, then the town. */
    static GameCanvas newGame() throws Exception {
        home();
        press(FIRE);
        waitFor("story", () -> state() == 11);
        press(FIRE);
        waitFor("town", () -> state() == 5);
        return game();
    }

    static void down(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        settle();
    }

    static void up(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        settle();
    }

    static void press(int... keys) throws Exception {
        for (int key : keys) {
            down(key);
            up(key);
        }
    }

    /** Waits until the phone's event queue has run everything put in before. */
    static void settle() throws Exception {
        if (MIDletBridge.getMIDletContext(SealOfDark.instance) == null) {
            return; // the MIDlet has ended
        }
        onPhone(() -> {
        });
    }

    /** Runs the code on the phone's event thread, after the events put in before, and waits for it. */
    static void onPhone(Runnable code) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(SealOfDark.instance).callSerially(() -> {
            code.run();
            done.countDown();
        });
        done.await(5, TimeUnit.SECONDS);
    }

    static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(2);
        }
    }

    /** Holds a direction key until the hero's x (or y) reaches the target, then lets it go. */
    static void walkTo(GameCanvas game, int x, int y) throws Exception {
        Hero hero = game.hero;
        int key = hero.x < x ? RIGHT : LEFT;
        down(key);
        waitFor("x " + x, () -> key == RIGHT ? hero.x >= x : hero.x <= x);
        up(key);
        int key2 = hero.y < y ? DOWN : UP;
        down(key2);
        waitFor("y " + y + " from " + hero.x + "," + hero.y, () -> key2 == DOWN ? hero.y >= y : hero.y <= y);
        up(key2);
    }

    /** Every object filed in the map's rows, as "level x y" in row order. */
    static java.util.List<String> objects(GameCanvas game) throws Exception {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int r = 0; r < game.maxScrollY / 20 + 11; r++) {
            for (SkillBase o = ((SkillBase[]) get(game, "cellLists"))[2 * r]; o != null; o = o.prevLink) {
                out.add(o.level + " " + o.x + " " + o.y);
            }
        }
        java.util.Collections.sort(out);
        return out;
    }

    /** Paints the game once on the phone's event thread and returns the strings it drew. */
    static java.util.List<String> texts(GameCanvas game) throws Exception {
        Screen screen = new Screen();
        onPhone(() -> game.paint(screen));
        return screen.texts;
    }

    /** A Graphics that keeps the strings drawn on it and draws nothing else. */
    static class Screen extends Graphics {
        final java.util.List<String> texts = new java.util.ArrayList<>();
        int[] clip;

        public void drawString(String s, int x, int y, int anchor) {
            texts.add(s);
        }

        public void drawImage(Image img, int x, int y, int anchor) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawRect(int x, int y, int w, int h) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        public void setClip(int x, int y, int w, int h) {
            clip = new int[] { x, y, w, h };
        }

        public void clipRect(int x, int y, int w, int h) {
        }

        public void setColor(int rgb) {
        }

        public void setFont(Font font) {
        }
    }

    static Object get(Object owner, String name) throws Exception {
        Field f = field(owner, name);
        return f.get(owner instanceof Class ? null : owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
