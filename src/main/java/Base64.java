/*
 * Converts bytes to Base64 text and back. encode packs each 3 input bytes into a 24-bit int and
 * emits four 6-bit indexes into charTab. It writes no '=' padding and inserts CRLF after every 15
 * groups (60 characters). decode skips whitespace before each 4-character group, pads a short
 * final group itself, and maps characters back through decode(char).
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64
{

/**
 * The position of a character in this string is its 6-bit value. decode(char) inverts this
 * arithmetically, so the two must stay in step.
 */
static final char[] charTab = (
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/" ).
        toCharArray();

public static String encode( byte[] b )
{
    return encode( b, 0, b.length, null ).toString();
}

public static StringBuffer encode( byte[] b, int start, int len,
                                   StringBuffer sb )
{
    if( sb == null )
        sb = new StringBuffer( b.length * 3 / 2 );
    // end is the last index where a full 3-byte group can start. For example, start 0 and len 7
    // give end 4, so groups run at 0 and 3 and p leaves the loop at 6 with one byte over.
    int end = start + len - 3;
    int p;
    int line = 0;
    for( p = start; p <= end; p += 3 )
    {
        // Masking with 0xff stops negative bytes from sign-extending. Example: 0x4D 0x61 0x6E
        // gives 0x4D616E, which splits into 19, 22, 5 and 46, i.e. "TWFu".
        int x = ( b[p] & 0xff ) << 16 |
                ( b[p + 1] & 0xff ) << 8 |
                ( b[p + 2] & 0xff );
        sb.append( charTab[x >> 18 & 0x3f] );
        sb.append( charTab[x >> 12 & 0x3f] );
        sb.append( charTab[x >> 6 & 0x3f] );
        sb.append( charTab[x & 0x3f] );
        // The post-increment tests the old count, so the CRLF follows the 15th group.
        if( line++ >= 14 )
        {
            line = 0;
            sb.append( "\r\n" );
        }
    }
    // Two leftover bytes carry 16 bits and need three characters; one leftover byte needs two.
    if( p == start + len - 2 )
    {
        int x = ( b[p] & 0xff ) << 16 |
                ( b[p + 1] & 0xff ) << 8;
        sb.append( charTab[x >> 18 & 0x3f] );
        sb.append( charTab[x >> 12 & 0x3f] );
        sb.append( charTab[x >> 6 & 0x3f] );
    }
    else if( p == start + len - 1 )
    {
        int x = ( b[p] & 0xff ) << 16;
        sb.append( charTab[x >> 18 & 0x3f] );
        sb.append( charTab[x >> 12 & 0x3f] );
    }
    return sb;
}

static int decode( char c )
{
    if( c >= 'A' && c <= 'Z' )
        return c - 'A';
    if( c >= 'a' && c <= 'z' )
        return c - 'a' + 26;
    if( c >= '0' && c <= '9' )
        return c - '0' + 26 + 26;
    switch( c )
    {
        case '+':
            return 62;
        case '/':
            return 63;
        // '=' yields 0, so padding adds no bits to the group value.
        case '=':
            return 0;
        default:
            throw new RuntimeException( "unexpected code: " + c );
    }
}

public static byte[] decode( String s )
{
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try
    {
        decode( s, bos );
    }
    catch( IOException e )
    {
        throw new RuntimeException();
    }
    return bos.toByteArray();
}

public static void decode( String s,
                            OutputStream os )
        throws IOException
{
    int i = 0;
    int len = s.length();
    while( true )
    {
        while( i < len && s.charAt( i ) <= ' ' )
            i++;
        if( i == len )
            break;
        // encode writes no padding: complete the last group with '='
        if( len - i < 4 )
            s = s + "===".substring( len - i - 1 );
        // After padding, "TWE" becomes "TWE=". The first byte is written; the third character is
        // not '=', so a second byte follows; the fourth is '=', so the loop ends with two bytes.
        int tri = ( decode( s.charAt( i ) ) << 18 ) +
                  ( decode( s.charAt( i + 1 ) ) << 12 ) +
                  ( decode( s.charAt( i + 2 ) ) << 6 ) +
                  ( decode( s.charAt( i + 3 ) ) );
        os.write( ( tri >> 16 ) & 255 );
        // A '=' ends the whole loop, so any text after a padded group is not read.
        if( s.charAt( i + 2 ) == '=' )
            break;
        os.write( ( tri >> 8 ) & 255 );
        if( s.charAt( i + 3 ) == '=' )
            break;
        os.write( tri & 255 );
        i += 4;
    }
}

}
