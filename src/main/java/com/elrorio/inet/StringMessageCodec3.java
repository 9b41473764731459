/*
 * Codec for NamedMessage that writes and reads the name as a big-endian short string using a KEY
 * computed once at class load. read always builds a new NamedMessage from the next string in the
 * stream. write casts its argument, so any other Message2 type fails with ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringMessageCodec3 implements DataCodec<Message2> {

    private static final int[] KEYS = {
            0x6d, 0x33,
            0x6b, 0x70,
            0x09
    };

    /**
     * A single shared value, so read and write use the same KEY.
     */
    private static final String KEY = decrypt(toXorChars(""));

    public Message2 read(InputStream input) throws IOException {
        String value = ShortStringCodec.readBigEndianValue(KEY, input);
        return new NamedMessage(value);
    }

    public void write(Message2 message, OutputStream output) throws IOException {
        NamedMessage namedMessage = (NamedMessage) message;
        // Only the name field is written, so read can rebuild the message from the string alone.
        ShortStringCodec.writeBigEndianValue(namedMessage.name, KEY, output);
    }

    private static char[] toXorChars(String encryptedString) {
        char[] chars = encryptedString.toCharArray();
        // A one-character input is XORed with the last KEYS value, 0x09. Other lengths are
        // returned unchanged.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x09);
        return chars;
    }

    // XOR-decodes an obfuscated string constant with the repeating KEYS sequence
    private static String decrypt(char[] enc) {
        for (int i = 0, n = enc.length; i < n; i++) {
            // Index i uses KEYS[i % 5]. For example, index 5 reuses 0x6d.
            enc[i] ^= KEYS[i % KEYS.length];
        }
        return new String(enc).intern();
    }

}
