/*
 * Converts a Hostname to a flat sequence of decimal numbers and back. encode writes the type, the
 * address byte count, each address byte as 0 to 255, a port length and the two port bytes. decode
 * reads the same positions back into a new Hostname. Both methods are static, and the private
 * constructor prevents instances.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class ByteArrayStringCodec {
    private static final String EMPTY = "";
    /**
     * Assertion message used when a decoded port length is not 2.
     */
    private static final String message = (unscrambleString(scrambleChars(""))) ;

    // Layout: type, address length, address bytes, port length (always 2), port high byte, port low byte
    public static String encode(Hostname address) {
        byte[] bytes = address.getAddress();
        int port = address.getPort();
        StringBuffer sb = new StringBuffer();
        sb.append(address.getType());
        sb.append(EMPTY);
        sb.append(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(EMPTY);
            // Masking with 0xFF prints a byte such as (byte) -56 as 200 instead of a negative
            // number.
            sb.append(bytes[i] & 0xFF);
        }
        sb.append(EMPTY);
        sb.append(2);
        sb.append(EMPTY);
        // The port is split big-endian: 8080 gives a high byte of (8080 >> 8) & 0xFF = 31 and a
        // low byte of 8080 & 0xFF = 144.
        sb.append((port >> 8) & 0xFF);
        sb.append(EMPTY);
        sb.append(port & 0xFF);
        return sb.toString();
    }

    public static Hostname decode(String data) {
        String[] strings = StringTools.split(data, EMPTY, false);

        TypeKind type = TypeKind.of(strings[0]);

        int count = Integer.parseInt(strings[1]);

        byte[] bytes = new byte[count];

        int start = 2;
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps only the low eight bits, so "200" is stored as the byte -56, which
            // encodes back as 200.
            bytes[i] = (byte) Integer.parseInt(strings[start + i]);
        }
        // The token after the last address byte holds the port length. Missing tokens throw
        // ArrayIndexOutOfBoundsException, and non-numeric ones throw NumberFormatException.
        int count1 = Integer.parseInt(strings[start + count]);

        Assert.areEqual(count1, 2L, message);

        int port = 0;

        // The port bytes begin one past the length token, at index 3 + count.
        start += 1;

        for (int i = 0; i < count1; i++) {
            int offset = start + count;
            // Each pass shifts in one byte, so tokens 31 and then 144 give (31 << 8) | 144 = 8080.
            port = (port << 8) | (Integer.parseInt(strings[offset + i]) & 0xFF);
        }


        return new Hostname(bytes, port, type);
    }

    private ByteArrayStringCodec() {

    }

    private static char[] scrambleChars(final String x) {
        char[] chars = x.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x004a);
        }
        return chars;
    }

    private static String unscrambleString(final char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x005b : (i % 5 == 1 ? 0x0035 : (i % 5 == 2 ? 0x003b : (i % 5 == 3 ? 0x0074 : 0x004a)))));
        }
        return new String(chars).intern();
    }
}
