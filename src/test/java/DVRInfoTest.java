/*
 * Round-trips a DVRInfo through serialize and deserialize. It then checks that matches compares
 * the serialized record against the IP, the first value set, and not against the user name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: DVRInfo's public calls. */
public class DVRInfoTest {
    @Test
    public void serializeThenDeserializeGivesTheSameValuesAndMatchesComparesTheFirst() throws Exception {
        DVRInfo info = new DVRInfo();
        info.setIP("127.0.0.1");
        info.setPort("5550");
        info.setUserName("admin");
        byte[] raw = info.serialize();

        DVRInfo back = DVRInfo.deserialize(raw);
        assertEquals("127.0.0.1", back.getIP());
        assertEquals("5550", back.getPort());
        assertEquals("admin", back.getUserName());
        // The raw bytes match the IP they were built with.
        assertTrue(DVRInfo.matches(raw, "127.0.0.1"));
        // "admin" is the user name in the same record, yet it does not match.
        assertFalse(DVRInfo.matches(raw, "admin"));
    }
}
