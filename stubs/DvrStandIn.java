/*
 * DvrStandIn: a plain stand-in for the DVR device that Java-Viewer logs in to, for running and
 * testing the phone program where no DVR can be had. It is not the DVR's software: it serves, on
 * 127.0.0.1, the protocol as WorkThread, ShowImage and Navigator speak it, from its settings:
 *
 *   java stubs/DvrStandIn.java [port] [user] [password] [folder] [cameras] [enabled] [ptz]
 *
 * port 5550, user admin, password admin, folder pictures, 4 cameras, all enabled, none with PTZ by
 * default. enabled and ptz are comma-separated camera numbers ("-" for none). The folder holds the
 * JPEG pictures cam1.jpg, cam2.jpg, ..., read at each request; a camera with no picture answers
 * Video Loss. Each command received is printed, a line each. It serves one phone after another
 * until it is stopped.
 */
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class DvrStandIn implements Runnable {
    private final ServerSocket server;
    private final String user;
    private final String password;
    private final File folder;
    private final int cameras;
    private final int enableCam;
    private final int enablePtz;
    private final PrintStream out;
    private volatile Socket phone;

    public DvrStandIn(int port, String user, String password, File folder, int cameras,
                      String enabled, String ptz, PrintStream out) throws IOException {
        this.server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        this.user = user;
        this.password = password;
        this.folder = folder;
        this.cameras = cameras;
        this.enableCam = mask(enabled);
        this.enablePtz = mask(ptz);
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        String[] a = Arrays.copyOf(args, 7);
        DvrStandIn dvr = new DvrStandIn(a[0] == null ? 5550 : Integer.parseInt(a[0]),
                a[1] == null ? "admin" : a[1], a[2] == null ? "admin" : a[2],
                new File(a[3] == null ? "pictures" : a[3]), a[4] == null ? 4 : Integer.parseInt(a[4]),
                a[5] == null ? "1,2,3,4" : a[5], a[6] == null ? "-" : a[6], System.out);
        System.out.println("DVR stand-in on 127.0.0.1:" + dvr.getPort());
        dvr.run();
    }

    /** Bit i is camera i+1, as the phone reads EnableCam and EnablePTZ. */
    private static int mask(String cameras) {
        int mask = 0;
        for (String n : cameras.split(",")) {
            if (!n.trim().isEmpty() && !n.trim().equals("-")) {
                mask |= 1 << (Integer.parseInt(n.trim()) - 1);
            }
        }
        return mask;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Serves one phone after another until close(). */
    public void run() {
        while (true) {
            Socket s;
            try {
                s = server.accept();
            } catch (IOException stopped) {
                return;
            }
            phone = s;
            out.println("connected");
            try {
                serve(new DataInputStream(s.getInputStream()), s.getOutputStream());
            } catch (IOException gone) {
                // the phone closed the connection, or close() did
            }
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
            out.println("closed");
        }
    }

    /** Stops serving and drops the phone that is connected. */
    public void close() throws IOException {
        server.close();
        Socket s = phone;
        if (s != null) {
            s.close();
        }
    }

    private void serve(DataInputStream in, OutputStream os) throws IOException {
        // The login comes in one write, not padded: MOBILE_JAVA_STREAM <user> <Base64 password>
        byte[] buf = new byte[256];
        int n = in.read(buf);
        if (n < 0) {
            return;
        }
        String login = new String(buf, 0, n, StandardCharsets.US_ASCII);
        out.println(login);
        String[] words = login.split(" ", -1);
        boolean accepted = words.length == 3 && words[0].equals("MOBILE_JAVA_STREAM")
                && words[1].equals(user)
                && new String(java.util.Base64.getMimeDecoder().decode(words[2]),
                        StandardCharsets.UTF_8).equals(password);
        if (!accepted) {
            os.write(pad("REFUSED"));
            return;
        }
        os.write(pad("OK " + enablePtz + " " + enableCam + " " + cameras + " "));
        byte[] cmd = new byte[32];
        while (true) {
            in.readFully(cmd);
            String line = new String(cmd, StandardCharsets.US_ASCII).trim();
            out.println(line);
            if (line.startsWith("GET_JPEG_FRAME ")) {
                File jpeg = new File(folder, "cam" + line.substring(15).trim() + ".jpg");
                if (jpeg.isFile()) {
                    byte[] frame = Files.readAllBytes(jpeg.toPath());
                    os.write(pad("JPEGLength: " + frame.length + " "));
                    os.write(frame);
                } else {
                    os.write(pad("Video Loss"));
                }
            }
            os.flush();
        }
    }

    /** A header or reply of exactly 32 bytes, space-padded. */
    private static byte[] pad(String text) {
        byte[] b = new byte[32];
        Arrays.fill(b, (byte) ' ');
        byte[] t = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(t, 0, b, 0, t.length);
        return b;
    }
}
