/*
 * Shared constants for the reply wire format: the space separator in string, char and byte form,
 * the CR LF line terminator, and two strings built at class load by passing a literal through
 * prepareKey and then decodeText.
 */
package com.elrorio.inet.ftp.reply;

public final class Protocol2 {

    public static final String SPACE      = " ";
    public static final char   SPACE_CHAR = ' ';
    public static final byte   SPACE_BYTE = SPACE_CHAR;

    public static final String DEFAULT_TEXT  = decodeText(prepareKey(""));
    /**
     * CR LF: ReplyChannel appends it after every reply and uses it as the line delimiter when
     * reading.
     */
    public static final byte[] LINE_END      = new byte[]{13, 10};
    public static final String DEFAULT_LABEL = decodeText(prepareKey(""));

    private Protocol2() {

    }

    /**
     * A one-character input has its char XORed with 0x4D before decoding; longer inputs pass
     * through unchanged.
     */
    private static char[] prepareKey(String s) {
        char[] key = s.toCharArray();

        if (key.length == 1) key[0] ^= 0x4D;

        return key;
    }

    // XOR-decodes an embedded string with a five-value rotating key.
    private static String decodeText(char[] value) {
        char[] buffer     = value;
        int    bufferSize = value.length;

        for (int i = 0; bufferSize > i; i++) {
            int key;

            switch (i % 5) {
                case 0:  key = 92; break;
                case 1:  key = 11; break;
                case 2:  key = 59; break;
                case 3:  key = 3;  break;
                default: key = 77; break;
            }

            // The XOR changes the passed array in place, and the string built from it is interned.
            buffer[i] ^= key;
        }

        return new String(buffer).intern();
    }
}
