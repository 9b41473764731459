/*
 * Converts between a text form with six fields and an Entry2 that holds four address bytes and a
 * port. parse splits the text on SEPARATOR, checks for exactly six fields, narrows the first four
 * to bytes, and joins fields five and six into the port as its high and low bytes. format reverses
 * this by writing each byte as an unsigned number and splitting the port back into two bytes.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class HostPortCodec {

    public static Entry2 parse(String str) {
        // The false flag is passed to StringTools.split, which defines what it does.
        String[] split = StringTools.split(str, SEPARATOR, false);

        // Stops parsing unless the split gives exactly ADDRESS_FIELDS fields. message is used as
        // the failure text.
        Assert.areEqual(split.length, ADDRESS_FIELDS, message);

        byte[] bytes = new byte[ADDRESS_BYTES];

        for (int i = 0; i < bytes.length; i++) {
            // Narrowing to a byte keeps the low eight bits, so 200 is stored as -56 and format
            // turns it back into 200 with & 0xff. A non-numeric field throws
            // NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(split[i]);
        }

        // For example, fields 19 and 137 give (19 << 8) | 137 = 4864 + 137 = 5001.
        int port = (Integer.parseInt(split[4]) << 8) |
            Integer.parseInt(split[5]);
        return new Entry2(bytes, port);
    }

    private HostPortCodec() {
    }
    private static final String message = xorDecode(toKeyChars(""));
    /**
     * Returns a fresh array. Only a one-char input is XORed with 0x09 first.
     */
    private static char[] toKeyChars(String str) {
        char[] ca = str.toCharArray();
        if (ca.length == 1) ca[0] ^= 0x09;
        return ca;
    }
    /**
     * XORs each char in place with a key that repeats every five indexes, starting 0x1a, 0x72,
     * 0x20. The result is interned.
     */
    private static String xorDecode(final char[] inArr) {
        for (int i = 0, len = inArr.length; i < len; i++) {
            int magicNum;
            switch (i % 5) {
                case 0:
                    magicNum = 0x1a;
                    break;
                case 1:
                    magicNum = 0x72;
                    break;
                case 2:
                    magicNum = 0x20;
                    break;
                case 3:
                    magicNum = 0x4e;
                    break;
                default:
                    magicNum = 0x09;
            }
            inArr[i] ^= magicNum;
        }
        return new String(inArr).intern();
    }



    /**
     * Writes every address byte, each followed by SEPARATOR, then the port's high and low bytes. A
     * port of 5001 is written as 19, SEPARATOR, 137, and parse turns those back into 5001.
     */
    public static String format(Entry2 entry) {
        byte[] address = entry.getAddress();
        int port = entry.getPort();
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < address.length; i++) {
            result.append(address[i] & 0xff);
            result.append(SEPARATOR);
        }

        result.append(( (port >> 8) & 0xff));
        result.append(SEPARATOR);
        result.append((port & 0xff));

        return result.toString();
    }
    /**
     * Four address fields plus two port fields.
     */
    private static final int ADDRESS_FIELDS = 6;
    private static final int ADDRESS_BYTES = 4;
    private static final String SEPARATOR = "";


}
