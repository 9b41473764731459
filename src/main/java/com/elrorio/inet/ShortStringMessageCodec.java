/*
 * Converts between CommandOperation messages and their stream form using ShortStringCodec's
 * big-endian string encoding, labelled with a name fixed at class initialisation. read and write
 * mirror each other: read turns one encoded string into a new CommandOperation, and write encodes
 * the command field.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShortStringMessageCodec implements DataCodec<Message2> {

    private static final String codecName;

    static {
        codecName = decodeString(toXorChars(""));
    }

    /**
     * Each call consumes one encoded string. Failures from ShortStringCodec propagate as
     * IOException.
     */
    @Override
    public Message2 read(InputStream input) throws IOException {
        String command = ShortStringCodec.readBigEndianValue(codecName, input);
        return new CommandOperation(command);
    }

    /**
     * Accepts only CommandOperation. Any other Message2 fails the cast with a ClassCastException.
     */
    @Override
    public void write(Message2 message, OutputStream output) throws IOException {
        CommandOperation op = (CommandOperation) message;
        ShortStringCodec.writeBigEndianValue(op.command, codecName, output);
    }

    /**
     * Only a one-character input is changed, by an XOR with 54. Inputs of any other length are
     * returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 54);
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five fixed keys, chosen by index modulo 5, and
     * returns the interned string built from the overwritten array.
     */
    private static String decodeString(char[] chars) {
        char[] result = chars;
        for (int i = 0, len = chars.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = (char) 92;
                    break;
                case 1:
                    key = (char) 24;
                    break;
                case 2:
                    key = (char) 97;
                    break;
                case 3:
                    key = (char) 20;
                    break;
                default:
                    key = (char) 54;
            }
            result[i] = (char) (result[i] ^ key);
        }
        return new String(result).intern();
    }

}
