/*
 * Checks Base64 against fixed values. Encode leaves out the "=" padding, and decode reads text
 * with or without padding. Each encoded value must decode back to the same bytes, including a
 * 48-byte array whose encoded text is longer than the bare Base64 characters.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 14: Base64's public calls against known values. */
public class Base64Test {
    @Test
    public void encodeWritesNoPadding() {
        assertEquals("c2VjcmV0", Base64.encode("secret".getBytes()));
        // "1234" is four bytes: three bytes give four characters and the last byte gives two, so
        // six characters with no "==" after them.
        assertEquals("MTIzNA", Base64.encode("1234".getBytes()));
        // Five bytes give four characters plus three for the last two bytes, so seven characters
        // with no trailing "=".
        assertEquals("MTIzNDU", Base64.encode("12345".getBytes()));
    }

    @Test
    public void decodeReadsPaddedOrUnpaddedTextAndSkipsLineBreaks() {
        assertArrayEquals("1234".getBytes(), Base64.decode("MTIzNA=="));
        assertArrayEquals("12345".getBytes(), Base64.decode("MTIzNDU="));
        assertArrayEquals("1234".getBytes(), Base64.decode(Base64.encode("1234".getBytes())));
        assertArrayEquals("12345".getBytes(), Base64.decode(Base64.encode("12345".getBytes())));
        byte[] long48 = new byte[48];
        for (int i = 0; i < long48.length; i++) {
            long48[i] = (byte) (i * 37);
        }
        String encoded = Base64.encode(long48);
        // 48 bytes make exactly 64 Base64 characters, so the length of 66 means two more
        // characters that decode must skip on the next line.
        assertEquals(66, encoded.length());
        assertArrayEquals(long48, Base64.decode(encoded));
    }
}
