import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** Job 2, in a JVM of its own: Exit on the main screen ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitOnTheMainScreenEndsTheMidlet() {
        // Needs a JVM of its own: Phone.start launches the MIDlet only once per JVM, and Exit ends
        // it.
        Phone.start();
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Phone.press("Exit");
        Phone.waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
