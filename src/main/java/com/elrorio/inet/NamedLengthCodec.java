/*
 * Binary codec for NamedLength: the name as a ShortStringCodec string, then the length as a
 * big-endian long. read and write must keep this order, since swapping either side breaks
 * decoding.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.LongCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NamedLengthCodec implements DataCodec<Message2> {

    /**
     * Used by both read and write to frame the name; built once at class load.
     */
    private static final String tag = xorDecode(toXorChars(""));

    public Message2 read(InputStream in) throws IOException {
		String name = ShortStringCodec.readBigEndianValue(tag, in);
		long length = LongCodec.readBigEndianValue(in);
		return new NamedLength(name, length);
	}

	public void write(Message2 message, OutputStream out) throws IOException {
		// The cast assumes a NamedLength; any other Message2 throws ClassCastException before any
		// byte is written.
		NamedLength namedLength = (NamedLength)message;
		ShortStringCodec.writeBigEndianValue(namedLength.name, tag, out);
		LongCodec.writeBigEndianValue(namedLength.length, out);
	}


    /**
     * Only an input of exactly one character is altered; any other input is returned as it is.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3A;
        }
        return chars;
    }

    /**
     * The key is picked by index modulo 5, so it repeats every five characters.
     */
    private static String xorDecode(char[] chars) {
        for(int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x56;
                case 1 -> 0x71;
                case 2 -> 0x60;
                case 3 -> 0x7B;
                default -> 0x3A;
            };
        }

        return (new String(chars)).intern();
    }
}
