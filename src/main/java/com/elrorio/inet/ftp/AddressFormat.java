/*
 * Converts a ServerAddress to and from text made of fields separated by END_TOKEN. format writes
 * an optional host, the optional dotted-decimal address bytes and the port, and puts END_TOKEN
 * after each of the three. parse splits on END_TOKEN and needs at least four fields. It rebuilds
 * the address from fields 1 to 3, using the given default mode or address when field 1 or field 2
 * is empty.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class AddressFormat {

    private static final String START_TOKEN = "";
    private static final String END_TOKEN = "";

    private static final int FIELD_COUNT = 4;


    public static String format(ServerAddress address, boolean useL, boolean useP) {
        byte[] bytes = address.getBytes();
        int port = address.getPort();
        StringBuffer sb = new StringBuffer();
        sb.append(START_TOKEN);
        if (useL) sb.append(address.getHost());
        sb.append(END_TOKEN);

        if (useP) {
            for (int i=0; i<bytes.length; i++) {
                if (i > 0) sb.append('.');
                // Masking with 0xff prints each byte as 0 to 255, so the byte -56 appears as 200
                // instead of -56.
                sb.append(bytes[i] & 0xff);
            }
        }

        sb.append(END_TOKEN);
        sb.append(port);
        sb.append(END_TOKEN);
        return sb.toString();
    }

    public static ServerAddress parse(String str, TransferMode defaultMode, byte[] defaultAddress) {
        String[] fields = StringTools.split(str, END_TOKEN, true);

        // Fewer than four fields fails this assertion, with strings[1] as the message; field 0 is
        // never read.
        Assert.greaterOrEqual(fields.length, FIELD_COUNT, strings[1]);
        // fromValue matches exactly, so an unknown non-empty value gives null and fails the next
        // check.
        TransferMode mode = fields[1].length() > 0 ? TransferMode.fromValue(fields[1]) : defaultMode;
        Assert.notNull(mode);

        byte[] address;

        if (fields[2].length() > 0) {
            address = new byte[4];
            String[] parts = StringTools.split(fields[2], ".", false);
            // The address field must have exactly four dot-separated parts, or the assertion fails
            // with strings[0] as the message.
            Assert.areEqual(parts.length, 4, strings[0]);
            for (int i=0; i<address.length; i++) {
                // The cast keeps only the low eight bits, so "200" is stored as -56, and a
                // non-numeric part throws NumberFormatException.
                address[i] = (byte)Integer.parseInt(parts[i]);
            }
        } else {
            // The caller's array is used as it is; a null default combined with an empty field
            // fails the check below.
            address = defaultAddress;
        }

        Assert.notNull(address);
        // The port field must parse as an int, or NumberFormatException is thrown.
        int port = Integer.parseInt(fields[3]);


        return new ServerAddress(address, port, mode);
    }

    /**
     * Every member is static, so instances are blocked.
     */
    private AddressFormat() {
    }

    /**
     * Both entries are used only as assertion messages in parse.
     */
    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};





    private static char[] decodeChars(String str){
        char[] buffer = str.toCharArray();
        if (buffer.length == 1){
            buffer[0] ^= '\027';
        }

        return buffer;
    }


    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] buffer){
        for(int i=0, length = buffer.length; i<length; i++){
            char ch = buffer[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 23;
                    break;
            }
            buffer[i] = (char)(ch ^ key);
        }

        return new String(buffer).intern();
    }
}
