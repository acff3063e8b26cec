import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 7 to 13: the headless MIDlet against the DVR stand-in of stubs/ on 127.0.0.1. */
public class LiveViewTest {
    /**
     * Picture colours, told apart by Phone.boxOf with a tolerance of 24 per channel, which absorbs
     * JPEG's small colour shifts.
     */
    private static final int BLUE = 0x2060c0;
    private static final int ORANGE = 0xd08020;
    /**
     * The colour of the "Video Loss" text.
     */
    private static final int RED = 0xff0000;

    /**
     * Each test gets an empty folder, so a camera has a picture only once the test writes one.
     */
    @Rule
    public TemporaryFolder pictures = new TemporaryFolder();

    @Before
    public void startOnTheMainScreen() {
        Phone.start();
    }

    /** After a failed test the closed DVR leaves "Disconnectd!!": back to the main screen for the next. */
    @After
    public void endOnTheMainScreen() {
        Phone.waitFor("the main screen or a message", () -> Phone.current() instanceof MainScreen.JAVAViewer
                || Phone.current() instanceof CenterString.CenterStringCanvas);
        if (Phone.current() instanceof CenterString.CenterStringCanvas) {
            Phone.press("Done");
        }
    }

    @Test
    public void loginIsAcceptedRefusedOrFailsToConnect() throws Exception {
        // Cameras 1, 2 and 4 are enabled, and only camera 2 has PTZ.
        try (Dvr dvr = new Dvr(pictures.getRoot(), "1,2,4", "2")) {
            Phone.openForm("127.0.0.1", dvr.port(), Dvr.USER, "4321");
            Phone.press("Connect");
            Phone.waitForMessage(Navigator.IdPswWrongMsg);
            Phone.press("Done");
            Phone.assertMainScreen();

            // Nothing listens on a free port, so the connection itself fails and a different
            // message is shown.
            Phone.openForm("127.0.0.1", Phone.freePort(), Dvr.USER, Dvr.PASSWORD);
            Phone.press("Connect");
            Phone.waitForMessage(Navigator.ConnectFailedMsg);
            Phone.press("Done");
            Phone.assertMainScreen();

            dvr.login();
            // Each enabled camera gets a channel command, and a PTZ camera's label ends in "
            // (PTZ)".
            assertTrue(Phone.hasCommand("CH 1"));
            assertTrue(Phone.hasCommand("CH 2  (PTZ)"));
            // Camera 3 is not in the enabled list, so it has no command.
            assertFalse(Phone.hasCommand("CH 3"));
            assertTrue(Phone.hasCommand("CH 4"));
            stop(dvr);
        }
    }

    @Test
    public void liveViewShowsThePictureScaledIntoTheThumbnailOrVideoLoss() throws Exception {
        try (Dvr dvr = new Dvr(pictures.getRoot(), "1,2", "2")) {
            dvr.picture(1, 320, 240, new Color(BLUE));
            dvr.login();
            // A 320x240 picture fills the full 176x144 box.
            Phone.waitFor("a 176x144 thumbnail", () -> Phone.boxOf(BLUE)[2] == 176 && Phone.boxOf(BLUE)[3] == 144);
            assertEquals("Camera 1", ShowImage.CameraName);

            // A 100x80 picture, smaller than the box, is drawn at its own size and not enlarged.
            dvr.picture(1, 100, 80, new Color(ORANGE));
            Phone.waitFor("the small picture as it is", () -> Phone.boxOf(ORANGE)[2] == 100 && Phone.boxOf(ORANGE)[3] == 80);

            assertTrue(new File(pictures.getRoot(), "cam1.jpg").delete());
            // "Video Loss" is written in red at mid-height, under the title, where the picture was.
            Phone.waitFor("Video Loss", () -> Phone.boxOf(ORANGE)[2] == 0 && Phone.boxOf(RED)[3] > 40);
            stop(dvr);
        }
    }

    @Test
    public void aChannelCommandSwitchesTheRequestedCamera() throws Exception {
        try (Dvr dvr = new Dvr(pictures.getRoot(), "1,2,4", "2")) {
            dvr.login();
            dvr.waitFor("GET_JPEG_FRAME 1");
            // Camera 2 has PTZ, so its title starts with "PTZ".
            Phone.press("CH 2  (PTZ)");
            dvr.waitFor("GET_JPEG_FRAME 2");
            Phone.waitFor("the PTZ title", () -> "PTZ Camera 2".equals(ShowImage.CameraName));
            Phone.press("CH 4");
            dvr.waitFor("GET_JPEG_FRAME 4");
            Phone.waitFor("the title", () -> "Camera 4".equals(ShowImage.CameraName));
            int before = dvr.count("GET_JPEG_FRAME 1") + dvr.count("GET_JPEG_FRAME 2");
            int fours = dvr.count("GET_JPEG_FRAME 4");
            // Waiting for at least two more camera-4 frames, then finding the totals for cameras 1
            // and 2 unchanged, shows only camera 4 is requested now.
            Phone.waitFor("more frames", () -> dvr.count("GET_JPEG_FRAME 4") > fours + 1);
            assertEquals(before, dvr.count("GET_JPEG_FRAME 1") + dvr.count("GET_JPEG_FRAME 2"));
            stop(dvr);
        }
    }

    @Test
    public void ptzKeysReachTheDvrOnlyFromAPtzCamera() throws Exception {
        try (Dvr dvr = new Dvr(pictures.getRoot(), "1,2", "2")) {
            dvr.login();
            // Camera 1 has no PTZ, so the key must send nothing.
            Phone.key('2');
            int frames = dvr.count("GET_JPEG_FRAME 1");
            // Two more frames after the key press ensure any PTZ command sent by it would already
            // be printed.
            Phone.waitFor("more frames", () -> dvr.count("GET_JPEG_FRAME 1") > frames + 1);
            for (String line : dvr.lines()) {
                assertFalse(line, line.startsWith("PTZ_"));
            }

            Phone.press("CH 2  (PTZ)");
            dvr.waitFor("GET_JPEG_FRAME 2");
            // PTZ commands end with the current camera number, so each expected line here carries
            // " 2".
            String[] sent = {"PTZ_Up", "PTZ_Down", "PTZ_Left", "PTZ_Right",
                "PTZ_ZoomIn", "PTZ_ZoomOut", "PTZ_FocusIn", "PTZ_FocusOut"};
            // The digits that map, in order, to the commands above: 2 and 8 for up and down, 4 and
            // 6 for left and right, 1 and 3 for zoom, and 7 and 9 for focus.
            char[] keys = {'2', '8', '4', '6', '1', '3', '7', '9'};
            for (int i = 0; i < keys.length; i++) {
                Phone.key(keys[i]);
                dvr.waitFor(sent[i] + " 2");
            }
            stop(dvr);
        }
    }

    @Test
    public void helpNamesThePtzKeysAsTheyAct() throws Exception {
        // Only camera 1 exists and it has PTZ, so the live view offers Help.
        try (Dvr dvr = new Dvr(pictures.getRoot(), "1", "1")) {
            dvr.login();
            Phone.press("Help");
            String help = Phone.alertText();
            assertTrue(help, help.startsWith("PTZ Controls:"));
            assertTrue(help, help.contains("Press \"1\" to Zoom In"));
            assertTrue(help, help.contains("Press \"3\" to Zoom Out"));
            assertTrue(help, help.contains("Press \"7\" to Focus In"));
            assertTrue(help, help.contains("Press \"9\" to Focus Out"));
            Phone.press("OK");
            Phone.waitFor("the live view", () -> Phone.current() instanceof ShowImage.JAVA_Show);
            stop(dvr);
        }
    }

    @Test
    public void reconnectingStartsAgainOnTheStartCamera() throws Exception {
        // Cameras 1 and 3 have PTZ.
        try (Dvr dvr = new Dvr(pictures.getRoot(), "1,2,3", "1,3")) {
            dvr.login();
            Phone.press("CH 3  (PTZ)");
            dvr.waitFor("GET_JPEG_FRAME 3");
            stop(dvr);

            // Count camera-1 frames before logging in again, so a new request can be told from the
            // old ones.
            int ones = dvr.count("GET_JPEG_FRAME 1");
            dvr.login();
            Phone.waitFor("camera 1 again", () -> dvr.count("GET_JPEG_FRAME 1") > ones);
            Phone.waitFor("its title", () -> "PTZ Camera 1".equals(ShowImage.CameraName));
            Phone.key('2');
            dvr.waitFor("PTZ_Up 1");
            // The PTZ key goes to camera 1, not camera 3, which was viewed before Stop.
            assertEquals(0, dvr.count("PTZ_Up 3"));
            stop(dvr);
        }
    }

    @Test
    public void stopAndTheDvrClosingTheConnection() throws Exception {
        // "-" gives a PTZ mask of 0, so no camera has PTZ.
        try (Dvr dvr = new Dvr(pictures.getRoot(), "1", "-")) {
            dvr.login();
            // First checks that Stop closes the connection, then logs in again over a new one.
            stop(dvr);

            dvr.login();
            dvr.waitFor("GET_JPEG_FRAME 1");
            dvr.close();
            Phone.waitForMessage(Navigator.DisConnectdMsg);
            Phone.press("Done");
            Phone.assertMainScreen();
        }
    }

    /** Stop: the main screen, and the DVR sees the connection close. */
    private static void stop(Dvr dvr) {
        int closed = dvr.count("closed");
        Phone.press("Stop");
        Phone.assertMainScreen();
        Phone.waitFor("the DVR to see the connection close", () -> dvr.count("closed") > closed);
    }
}
