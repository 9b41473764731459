/*
 * Wraps another output stream, passes each write, flush and close straight to it, and keeps a
 * running total of the bytes written. getWrittenBytes reports that total at any time, including
 * after close.
 */
package com.elrorio.util.io;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {

    private final OutputStream base;
    /**
     * Counts bytes the base stream has accepted. It starts at zero and is never reset, so it keeps
     * its value after close.
     */
    private long writtenBytes;

    public CountingOutputStream(OutputStream base) {
        Assert.notNull(base);

        this.base = base;
    }
    
	@Override
	public void write(int b) throws IOException {
		base.write(b);
		// The count rises only after base.write returns, so a write that throws adds nothing.
		writtenBytes++;
	}

	@Override
	public void write(byte b[], int off, int len) throws IOException {
		base.write(b, off, len);
		// This adds len, not the array length: write(buf, 2, 3) on a 10-byte array adds 3.
		// OutputStream.write(byte[]) is not overridden and routes here, so whole-array writes are
		// counted once.
		writtenBytes+= len;
	}

	@Override
	public void flush() throws IOException {
		base.flush();
	}

	@Override
	public void close() throws IOException {
		base.close();
	}

    public long getWrittenBytes() {
        return writtenBytes;
    }

    @Override
    public String toString() {
        return strings[0] + base + strings[2] + writtenBytes + strings[1] + super.toString();
    }
    private final static String strings[] = {
        /* 0 */ decode(toChars("")),
        /* 1 */ decode(toChars("")),
        /* 2 */ decode(toChars("")),
    };

    // the string constants are stored obfuscated and decoded on class load
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x23;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 104; break;
                case 1: key = 88; break;
                case 2: key = 90; break;
                case 3: key = 31; break;
                default: key = 35; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
