/*
 * Reads and writes a PathRequest as one string through ShortStringCodec's big-endian form. The
 * same encodedString is passed on both sides, so a written path reads back unchanged.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageCodec5 implements DataCodec<Message2> {

    /**
     * Computed once and shared by read and write; both must use the same value for the format to
     * round-trip.
     */
    private static final String encodedString = xorDecode(toXorChars(""));

    public Message2 read(InputStream in) throws IOException {
        String path = ShortStringCodec.readBigEndianValue(encodedString, in);
        return new PathRequest(path);
    }

    /**
     * The cast means any Message2 other than a PathRequest fails with ClassCastException before
     * anything is written.
     */
    public void write(Message2 message, OutputStream out) throws IOException {
        PathRequest task = (PathRequest) message;
        ShortStringCodec.writeBigEndianValue(task.path, encodedString, out);
    }

    private static char[] toXorChars(String str) {
        char[] strChars = str.toCharArray();
        if (strChars.length == 1) {
            strChars[0] ^= (char) 0x3f;
        }
        return strChars;
    }

    // Decodes an obfuscated string literal with a repeating five-character key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            chars[i] ^= i % 5 == 0 ?
            113 :
            i % 5 == 1 ?
            90 :
            i % 5 == 2 ?
            81 :
            i % 5 == 3 ? 89 : 63;
        }
        return (new String(chars)).intern();
    }
}
