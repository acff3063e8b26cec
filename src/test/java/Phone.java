import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.CommandUI;

/** Runs FlowControl2 headless in MicroEmulator inside the test JVM and uses it as a person does. */
final class Phone {
    private static boolean started;

    private Phone() { }

    /** Starts the MIDlet once per JVM and waits for its main screen. */
    static synchronized void start() {
        // Guarded by synchronized; later calls only wait for the main screen, so each test must
        // end there.
        if (!started) {
            started = true;
            // Loads the MIDlet with the test's class loader, so the statics the tests read, such
            // as NetworkScreen.IP and ShowImage.CameraName, are the MIDlet's own.
            Headless.main(new String[] {"--usesystemclassloader", "FlowControl2"});
        }
        waitFor("the main screen", () -> current() instanceof MainScreen.JAVAViewer);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        // Before the MIDlet is up there is no access; null lets waitFor keep polling instead of
        // throwing.
        if (MIDletBridge.getMIDletAccess() == null || display() == null) {
            return null;
        }
        return display().getCurrent();
    }

    /** Presses the soft-key command with this label on the screen shown. */
    static void press(String label) {
        Command cmd = command(label);
        if (cmd == null) {
            fail("no command " + label + " on " + current());
        }
        // Calls the listener directly with the shown screen as the source, as a soft-key press
        // would.
        display().commandAction(cmd, display().getCurrent());
    }

    static boolean hasCommand(String label) {
        return command(label) != null;
    }

    private static Command command(String label) {
        for (Object o : display().getCurrentUI().getCommandsUI()) {
            Command cmd = ((CommandUI) o).getCommand();
            // Exact match, including the two spaces in "CH 2  (PTZ)".
            if (cmd.getLabel().equals(label)) {
                return cmd;
            }
        }
        return null;
    }

    /**
     * The box {x, y, width, height} of the screen's pixels near this colour, or width 0 where there
     * are none: what the phone's display shows now.
     */
    static int[] boxOf(int rgb) {
        Image screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        int w = screen.getWidth();
        int h = screen.getHeight();
        int[] px = new int[w * h];
        screen.getRGB(px, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = px[y * w + x];
                // near masks with 0xff, so each call compares one channel: red (>> 16), green (>>
                // 8), then blue.
                if (near(p >> 16, rgb >> 16) && near(p >> 8, rgb >> 8) && near(p, rgb)) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // Inclusive edges: pixels 0 to 175 give width 176.
        return right < 0 ? new int[] {0, 0, 0, 0} : new int[] {left, top, right - left + 1, bottom - top + 1};
    }

    private static boolean near(int a, int b) {
        return Math.abs((a & 0xff) - (b & 0xff)) < 24;
    }

    static void key(char c) {
        display().keyPressed(c);
    }

    /** Polls for a condition for at most ten seconds. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails only once the condition is false after ten seconds; each check is 50 ms apart.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; showing " + current());
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of letting it go on.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for an Alert and returns its text. */
    static String alertText() {
        waitFor("an alert", () -> current() instanceof Alert);
        return ((Alert) current()).getString();
    }

    /** The message screen's text once it shows this one. */
    static void waitForMessage(String message) {
        waitFor("the message " + message,
                () -> current() instanceof CenterString.CenterStringCanvas && message.equals(CenterString.Message));
    }

    /** From the main screen: Connect, then type the Network Information form. */
    static void openForm(String ip, String port, String user, String password) {
        press("Connect");
        waitFor("Network Information", () -> current() instanceof NetworkScreen);
        // Sets the form's fields directly rather than typing key by key.
        NetworkScreen.IP.setString(ip);
        NetworkScreen.PORT.setString(port);
        NetworkScreen.NAME.setString(user);
        NetworkScreen.PSW.setString(password);
    }

    /** A port on 127.0.0.1 where nothing listens. */
    static String freePort() throws IOException {
        // The socket closes on return, so connections to this port are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            return Integer.toString(s.getLocalPort());
        }
    }

    static void assertMainScreen() {
        waitFor("the main screen", () -> current() instanceof MainScreen.JAVAViewer);
        assertTrue(hasCommand("Connect") && hasCommand("Exit"));
    }
}
