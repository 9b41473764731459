/*
 * Converts NamedValueOperation messages to and from a stream as two strings, name first and then
 * value, each handled by ShortStringCodec with the class's encoding constant. read and write use
 * the same order, so a written message reads back with its fields in place.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for messages carrying two string parameters
 */
public class StringPairCodec implements DataCodec<Message2> {

    /**
     * Charset name passed to every ShortStringCodec call, built once when the class loads.
     */
    private static final String encoding = decode(toChars(""));

    public Message2 read(InputStream in) throws IOException {
        String name = ShortStringCodec.readBigEndianValue(encoding, in);
        String value = ShortStringCodec.readBigEndianValue(encoding, in);

        // The NamedValueOperation constructor rejects a null name or value read from the stream.
        return new NamedValueOperation(name, value);
    }

    public void write(Message2 message, OutputStream out) throws IOException {
        // Any Message2 type other than NamedValueOperation throws ClassCastException here.
        NamedValueOperation operation = (NamedValueOperation) message;
        ShortStringCodec.writeBigEndianValue(operation.name, encoding, out);
        ShortStringCodec.writeBigEndianValue(operation.value, encoding, out);
    }

    /**
     * First step of decoding an obfuscated string constant.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // A one-character literal is XOR-ed here and again at index 0 in decode.
            chars[0] ^= 0x75;
        }
        return chars;
    }

    /**
     * Second step of decoding an obfuscated string constant.
     */
    private static String decode(char[] chars) {
        // Keys cycle by i % 5, and the array is changed in place before interning.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
