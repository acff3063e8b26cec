/*
 * Connects once with settings typed into the form. It then reads record 1 of the "DVRInfo" record
 * store directly and checks the saved IP, port and user name. Finally it opens the form again to
 * see those values shown. It needs a JVM of its own so the store starts empty and the first record
 * is this test's.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 6, in a JVM of its own so that the record store starts empty. */
public class SettingsStoreTest {
    @Test
    public void connectStoresTheSettingsAndTheNextFormShowsThem() throws Exception {
        Phone.start();
        // Nothing listens on this port, so the connection fails, yet the settings are still
        // expected in the store.
        String port = Phone.freePort();
        Phone.openForm("127.0.0.1", port, "keeper", "secret");
        Phone.press("Connect");
        Phone.waitForMessage(Navigator.ConnectFailedMsg);
        Phone.press("Done");
        Phone.assertMainScreen();

        // The record store opens with createIfNecessary false, so this call fails if Connect
        // stored nothing.
        RecordStore rs = RecordStore.openRecordStore("DVRInfo", false);
        DVRInfo stored = DVRInfo.deserialize(rs.getRecord(1));
        rs.closeRecordStore();
        assertEquals("127.0.0.1", stored.getIP());
        assertEquals(port, stored.getPort());
        assertEquals("keeper", stored.getUserName());

        // Clearing Navigator's copies first means the values the form shows next are checked
        // against the stored record, not against those copies.
        Navigator.ip = Navigator.port = Navigator.user = "";
        Phone.press("Connect");
        Phone.waitFor("Network Information", () -> Phone.current() instanceof NetworkScreen);
        assertEquals("127.0.0.1", NetworkScreen.IP.getString());
        assertEquals(port, NetworkScreen.PORT.getString());
        assertEquals("keeper", NetworkScreen.NAME.getString());
        Phone.press("Exit");
        Phone.assertMainScreen();
    }
}
