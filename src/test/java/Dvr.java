import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The DVR stand-in of stubs/ on 127.0.0.1 for one test: its pictures, its login and what it prints. */
final class Dvr implements AutoCloseable {
    static final String USER = "admin";
    static final String PASSWORD = "1234";

    final File folder;
    private final DvrStandIn standIn;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /** Four cameras; enabled and ptz as the stand-in takes them, such as "1,2,4". */
    Dvr(File folder, String enabled, String ptz) throws IOException {
        this.folder = folder;
        // Port 0 takes any free port, read back by port(); autoflush lets lines() see each println
        // at once.
        standIn = new DvrStandIn(0, USER, PASSWORD, folder, 4, enabled, ptz, new PrintStream(printed, true));
        // The server loops on its own thread so the test thread can drive the phone; close() ends
        // that loop.
        new Thread(standIn).start();
    }

    String port() {
        return Integer.toString(standIn.getPort());
    }

    /** Writes camN.jpg, a picture of one colour, as the stand-in reads it at the next request. */
    void picture(int camera, int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        // Written aside and moved atomically, so a frame request never reads a half-written JPEG.
        File tmp = new File(folder, "next.tmp");
        ImageIO.write(image, "jpg", tmp);
        Files.move(tmp.toPath(), new File(folder, "cam" + camera + ".jpg").toPath(),
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** The lines the stand-in printed: each command the phone sent, and connected / closed. */
    List<String> lines() {
        // \R matches \n and \r\n alike, so no line keeps a trailing \r.
        return Arrays.asList(printed.toString().split("\\R"));
    }

    int count(String line) {
        int n = 0;
        for (String l : lines()) {
            // Whole lines only: "GET_JPEG_FRAME 1" does not count "GET_JPEG_FRAME 10".
            if (l.equals(line)) {
                n++;
            }
        }
        return n;
    }

    void waitFor(String line) {
        Phone.waitFor("the DVR to see " + line, () -> lines().contains(line));
    }

    /** From the main screen, logs in with the typed settings and waits for the live view. */
    void login() {
        Phone.openForm("127.0.0.1", port(), USER, PASSWORD);
        Phone.press("Connect");
        Phone.waitFor("the live view", () -> Phone.current() instanceof ShowImage.JAVA_Show);
    }

    public void close() throws IOException {
        standIn.close();
    }
}
