/*
 * Drives the front-end canvas through the Phone helper's key presses and reflective field reads,
 * and checks each screen by its state number and private fields. Most tests begin with
 * Phone.home(), which forces state 3, the main menu, so each starts at the same screen whatever
 * the last test left open. Phone.press settles the phone's event queue before it returns, so
 * fields read right after a press already show its effect. The credits scroll moves on the game's
 * own thread, so that test polls with waitFor instead.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

/** The front end, GameCanvas2, driven by the phone's keys from the MIDlet's own start. */
public class FrontEndTest {

    @Test
    public void startShowsLoadingThenMainMenu() throws Exception {
        // Phone.canvas() starts the MIDlet only when no instance exists; on that first start it
        // waits for state 3 before returning.
        GameCanvas2 canvas = Phone.canvas();
        assertEquals(3, Phone.state());
        assertEquals(0, Phone.get(canvas, "mainmenu"));
        // Startup loading must have filled the first background frame and sound 5 by the time the
        // main menu shows.
        assertNotNull(((ImageSequence) Phone.get(canvas, "backgrounds")).frames[0]);
        assertNotNull(((Sound[]) Phone.get(canvas, "snd"))[5]);
    }

    @Test
    public void mainMenuStopsAtItsEnds() throws Exception {
        GameCanvas2 canvas = Phone.home();
        // UP on entry 0 and seven DOWNs leave the selection at 0 and 5, so the main menu stops at
        // both ends instead of wrapping.
        Phone.press(Phone.UP);
        assertEquals(0, Phone.get(canvas, "mainmenu"));
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(5, Phone.get(canvas, "mainmenu"));
    }

    @Test
    public void helpListsTwoTopicsAndPagesThroughThem() throws Exception {
        GameCanvas2 canvas = Phone.home();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // 帮助
        assertEquals(8, Phone.state());
        // Three DOWNs in the two-topic help list still stop at index 1.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(1, Phone.get(canvas, "mainmenu"));
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.get(canvas, "helpView"));
        // The test expects the key topic's wrapped lines to exceed one page, and index to start at
        // linesPerPage; DOWN and UP then move firstLine by a whole page.
        Phone.press(Phone.RIGHT_SOFT, Phone.UP, Phone.FIRE); // the key topic spans pages
        String[] lines = (String[]) Phone.get(canvas, "helpLines");
        int perPage = (Integer) Phone.get(canvas, "linesPerPage");
        assertTrue(lines.length > perPage);
        assertEquals(perPage, Phone.get(canvas, "index"));
        Phone.press(Phone.DOWN);
        assertEquals(perPage, Phone.get(canvas, "firstLine"));
        Phone.press(Phone.UP);
        assertEquals(0, Phone.get(canvas, "firstLine"));
        Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertEquals(3, Phone.state());
    }

    @Test
    public void settingsToggleSound() throws Exception {
        GameCanvas2 canvas = Phone.home();
        Sound title = ((Sound[]) Phone.get(canvas, "snd"))[0];
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE); // 设定
        assertEquals(9, Phone.state());
        Phone.press(Phone.FIRE);
        assertEquals(1, ((int[]) Phone.get(canvas, "mso"))[0]); // 关闭
        Phone.press(Phone.FIRE);
        assertEquals(0, ((int[]) Phone.get(canvas, "mso"))[0]); // 开启
        assertEquals(Phone.PLAYING, title.getState());
        Phone.press(Phone.FIRE);
        assertEquals(Phone.STOPPED, title.getState());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, Phone.state());
        assertEquals(Phone.STOPPED, title.getState()); // the menu's tune stays off
        // Enters settings again, and the second FIRE toggles mso[0] back to 0, the value this test
        // reads as sound on.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.RIGHT_SOFT);
    }

    @Test
    public void creditsScrollAndGoBack() throws Exception {
        GameCanvas2 canvas = Phone.home();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // 关于
        assertEquals(6, Phone.state());
        int y = (Integer) Phone.get(canvas, "creditsY");
        // creditsY falls on the game's thread, so the test waits for a drop of more than 5 instead
        // of reading it once.
        Phone.waitFor("scrolling", () -> (Integer) Phone.get(canvas, "creditsY") < y - 5);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, Phone.state());
    }
}
