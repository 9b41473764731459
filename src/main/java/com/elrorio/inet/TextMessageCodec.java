/*
 * Converts between TextMessage objects and ShortStringCodec's big-endian string form, using a
 * codec name fixed at class initialisation. read builds a new TextMessage from one decoded string,
 * and write encodes the text field, so a round trip keeps the text.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TextMessageCodec implements DataCodec<Message2> {

    private static final String codecName;

    static {
        codecName = decodeString(toXorChars(""));
    }

    /**
     * Each call consumes exactly one encoded string. Stream or format errors arrive as
     * IOException.
     */
    @Override
    public Message2 read(InputStream input) throws IOException {
        String text = ShortStringCodec.readBigEndianValue(codecName, input);
        return new TextMessage(text);
    }

    /**
     * Accepts only TextMessage. Any other Message2 fails the cast with a ClassCastException.
     */
    @Override
    public void write(Message2 message, OutputStream output) throws IOException {
        TextMessage textMessage = (TextMessage) message;
        ShortStringCodec.writeBigEndianValue(textMessage.text, codecName, output);
    }

    /**
     * Only a one-character input is changed, by an XOR with 119. Inputs of any other length are
     * returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 119);
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five fixed keys, chosen by index modulo 5, and
     * returns the interned result.
     */
    private static String decodeString(char[] chars) {
        char[] result = chars;
        for (int i = 0, len = chars.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = (char) 109;
                    break;
                case 1:
                    key = (char) 107;
                    break;
                case 2:
                    key = (char) 36;
                    break;
                case 3:
                    key = (char) 35;
                    break;
                default:
                    key = (char) 119;
            }
            result[i] = (char) (result[i] ^ key);
        }
        return new String(result).intern();
    }

}
