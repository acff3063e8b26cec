/*
 * Exercises the screens that need no DVR: the main screen, the Network Information form, its
 * empty-field warnings and its Clean command. Each test starts from the main screen through
 * Phone.start and returns to it, since one MIDlet serves every test in the JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** Jobs 1, 3, 4 and 5: the screens that need no DVR, through the headless MIDlet. */
public class ScreensTest {
    @Before
    public void startOnTheMainScreen() {
        Phone.start();
    }

    @Test
    public void startShowsTheMainScreenWithConnectAndExit() {
        Phone.assertMainScreen();
    }

    @Test
    public void connectOpensNetworkInformationAndItsExitReturns() {
        Phone.press("Connect");
        Phone.waitFor("Network Information", () -> Phone.current() instanceof NetworkScreen);
        Form form = (Form) Phone.current();
        assertEquals("Network Information", form.getTitle());
        // The form holds exactly four items in a fixed order, and only the port has a default
        // value.
        assertEquals(4, form.size());
        assertEquals("DVR IP ", form.get(0).getLabel());
        assertEquals("PORT ", form.get(1).getLabel());
        assertEquals("5550", ((TextField) form.get(1)).getString());
        assertEquals("User ID ", form.get(2).getLabel());
        assertEquals("Password ", form.get(3).getLabel());
        Phone.press("Exit");
        Phone.assertMainScreen();
    }

    @Test
    public void anEmptyFieldIsWarnedAboutAndNothingIsSent() throws Exception {
        // A listener with a 500 ms accept timeout detects whether any case opened a connection.
        try (ServerSocket dvr = new ServerSocket(0)) {
            dvr.setSoTimeout(500);
            String port = Integer.toString(dvr.getLocalPort());
            // Each case leaves exactly one field empty and expects its warning, which starts with
            // four spaces.
            String[][] cases = {
                {"", port, "admin", "    Please input DVR IP"},
                {"127.0.0.1", "", "admin", "    Please input DVR PORT"},
                {"127.0.0.1", port, "", "    Please input User ID"},
            };
            for (String[] c : cases) {
                Phone.openForm(c[0], c[1], c[2], "pw");
                Phone.press("Connect");
                assertEquals(c[3], Phone.alertText());
                Phone.press("OK");
            Phone.waitFor("the form again", () -> Phone.current() instanceof NetworkScreen);
            Phone.press("Exit");
            Phone.assertMainScreen();
            }
            // accept only returns if the phone connected, and otherwise times out after 500 ms.
            try {
                dvr.accept().close();
                fail("a connection was opened");
            } catch (SocketTimeoutException expected) {
                // nothing was sent
            }
        }
    }

    @Test
    public void cleanEmptiesTheFourFields() {
        // Clean empties all four fields, including the password, and leaves the form on screen.
        Phone.openForm("127.0.0.1", "5551", "admin", "secret");
        Phone.press("Clean");
        assertEquals("", NetworkScreen.IP.getString());
        assertEquals("", NetworkScreen.PORT.getString());
        assertEquals("", NetworkScreen.NAME.getString());
        assertEquals("", NetworkScreen.PSW.getString());
        assertTrue(Phone.current() instanceof NetworkScreen);
        Phone.press("Exit");
        Phone.assertMainScreen();
    }
}
