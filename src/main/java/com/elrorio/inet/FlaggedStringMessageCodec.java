/*
 * Serializes a FlaggedStringMessage as a big-endian short string followed by a boolean, and reads
 * the same layout back into a new message. The stream carries no field tags, so read and write
 * must keep the same field order. Both directions pass the same class-load-time KEY to
 * ShortStringCodec.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.BooleanCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlaggedStringMessageCodec implements DataCodec<Message2> {

    private static final int[] KEYS = {
            0x67, 0x5b,
            0x37, 0x16,
            0x38
    };

    /**
     * Computed once, so the reader and the writer use the same value.
     */
    private static final String KEY = decrypt(toXorChars(""));

    /**
     * Consumes exactly the string and then the boolean. A short stream surfaces as the IOException
     * from the primitive codecs.
     */
    public Message2 read(InputStream input) throws IOException {
        String text = ShortStringCodec.readBigEndianValue(KEY, input);
        boolean flag = BooleanCodec.readValue(input);
        return new FlaggedStringMessage(text, flag);
    }

    public void write(Message2 message, OutputStream output) throws IOException {
        // The cast makes any Message2 that is not a FlaggedStringMessage fail with
        // ClassCastException before any bytes are written.
        FlaggedStringMessage textMessage = (FlaggedStringMessage) message;
        ShortStringCodec.writeBigEndianValue(textMessage.text, KEY, output);
        BooleanCodec.writeValue(textMessage.flag, output);
    }

    private static char[] toXorChars(String encryptedString) {
        char[] chars = encryptedString.toCharArray();
        // Pre-XORs a one-character input with the last KEYS value. Other lengths are returned
        // unchanged.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x38);
        return chars;
    }

    // XOR-decodes an obfuscated string constant with the repeating KEYS sequence
    private static String decrypt(char[] enc) {
        for (int i = 0, n = enc.length; i < n; i++) {
            enc[i] ^= KEYS[i % KEYS.length];
        }
        return new String(enc).intern();
    }

}
