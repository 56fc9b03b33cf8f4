import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Its own class, so its own JVM: the MIDlet is gone afterwards. */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.home();
        assertNotNull(MIDletBridge.getMIDletContext(SealOfDark.instance));
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.FIRE); // 退出
        Phone.waitFor("MIDlet destroyed", () -> MIDletBridge.getMIDletContext(SealOfDark.instance) == null);
    }
}
