/*
 * Binary codec for NameMessage in which the name is the whole payload. The name is framed by
 * ShortStringCodec together with a label that is built once at class load. write casts its
 * argument, so only NameMessage instances may be passed to it.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NameMessageCodec implements DataCodec<Message2> {

    /**
     * read and write pass this same label to ShortStringCodec, which keeps the two directions in
     * step.
     */
    private static final String label = xorDecode(toXorChars(""));

    public Message2 read(InputStream in) throws IOException {
        String name = ShortStringCodec.readBigEndianValue(label, in);
		return new NameMessage(name);
    }

	public void write(Message2 message, OutputStream out) throws IOException {
		// A Message2 that is not a NameMessage throws ClassCastException here before any output.
		ShortStringCodec.writeBigEndianValue(((NameMessage)message).name, label, out);
	}


    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7D;
        }
        return chars;
    }

    /**
     * The key repeats every five characters, and interning lets every caller share one label
     * instance.
     */
    private static String xorDecode(char[] chars) {
        for(int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x1B;
                case 1 -> 0x56;
                case 2 -> 0x2B;
                case 3 -> 0x75;
                default -> 0x7D;
            };
        }

        return (new String(chars)).intern();
    }
}
