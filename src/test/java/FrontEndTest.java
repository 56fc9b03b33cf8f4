import static org.junit.Assert.*;

import org.junit.Test;

/** The front end, GameCanvas2, driven by the phone's keys from the MIDlet's own start. */
public class FrontEndTest {

    @Test
    public void startShowsLoadingThenMainMenu() throws Exception {
        GameCanvas2 canvas = Phone.canvas();
        assertEquals(3, Phone.state());
        assertEquals(0, Phone.get(canvas, "mainmenu"));
        assertNotNull(((ImageSequence) Phone.get(canvas, "backgrounds")).frames[0]);
    }
}
