/*
 * Reads and writes StringPairMessage values as two ShortStringCodec strings, name first and value
 * second; MessageCodec3 uses it for type id 15.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @exclude
 */
public class StringPairCodec2 implements DataCodec<Message2> {

    /**
     * Passed to every ShortStringCodec call along with the string.
     */
    private static final String label = decodeString(encodeChars(""));

    public Message2 read(InputStream in) throws IOException {
        // Must read in the same order write uses: name, then value.
        String name = ShortStringCodec.readBigEndianValue(label, in);
        String value = ShortStringCodec.readBigEndianValue(label, in);
        return new StringPairMessage(name, value);
    }

    public void write(Message2 value, OutputStream out) throws IOException {
        // Any other Message2 fails here with ClassCastException.
        StringPairMessage record = (StringPairMessage) value;
        ShortStringCodec.writeBigEndianValue(record.name, label, out);
        ShortStringCodec.writeBigEndianValue(record.value, label, out);
    }

    private static char[] encodeChars(String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) {
            ca[0] ^= 0x61;
        }
        return ca;
    }

    private static String decodeString(char[] ca) {
        for (int i = 0, len = ca.length; i < len; i++) {
            ca[i] ^= (i % 5 == 0) ? 'S' : (i % 5 == 1) ? 'T' : (i % 5 == 2) ? '+' : (i % 5 == 3) ? 0x17 : 'a';
        }
        return new String(ca).intern();
    }
}
