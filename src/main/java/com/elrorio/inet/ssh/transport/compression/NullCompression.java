/*
 * Implements a pass-through compression method. The array overload returns its argument as is. The
 * range overload copies the selected bytes into a new array. The range overload also changes the
 * shared toggle flag whenever AbstractEvent.flipped is set.
 */
package com.elrorio.inet.ssh.transport.compression;

import com.elrorio.util.event.AbstractEvent;

/**
 * A compression transformation that just returns its original input.
 *
 */
public final class NullCompression extends Compression {

    public static final String ALGORITHM = Transcode.decode(toCharBuffer(""));

    public NullCompression() {
        super(ALGORITHM);
    }

    @Override
    public byte[] update(byte[] bytes) {
        // The caller gets back the same array, not a copy.
        return bytes;
    }

    @Override
    public byte[] update(byte[] b, int pos, int space) {
        boolean a = toggle;
        // If space is negative, creating the array throws NegativeArraySizeException. If pos +
        // space runs past b.length, the arraycopy call throws IndexOutOfBoundsException.
        byte[] c = new byte[space];
        System.arraycopy(b, pos, c, 0, c.length);
        // toggle is set to the opposite of the value read on entry; for example, false becomes
        // true.
        if (AbstractEvent.flipped) {
            toggle = !a;
        }
        return c;
    }

    private static char[] toCharBuffer(String s) {
        char[] cb = s.toCharArray();
        if (1 != cb.length) {
            return cb;
        }
        cb[0] ^= 0x48;
        return cb;
    }

    private static class Transcode {

        public static String decode(char[] c) {
            for (int i = 0, l = c.length; i < l; i++) {
                c[i] ^= i % 5 == 0 ? 0x49 : i % 5 == 1 ? 0x70 : i % 5 == 2 ? 0x04 : i % 5 == 3 ? 0x3e : 0x48;
            }
            return new String(c).intern();
        }
    }
}
