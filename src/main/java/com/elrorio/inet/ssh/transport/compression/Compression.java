/*
 * Base class for an SSH compression method that has a name and is set up for one direction.
 * Callers must call init with COMPRESS_MODE or DECOMPRESS_MODE before using an instance;
 * assertInitialized lets subclasses enforce this. Subclasses supply the two update overloads. The
 * static toggle flag is shared with subclasses and interacts with AbstractEvent.flipped in init.
 * Messages come from a private transcoder.
 */
package com.elrorio.inet.ssh.transport.compression;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

/**
 * An SSH compression method applied to data exchanged between client and server.
 *
 */
public abstract class Compression {


    public static final int COMPRESS_MODE = 1;
    public static final int DECOMPRESS_MODE = 2;

    private final String algorithm;
    /**
     * Zero means not initialized, because neither mode constant is zero.
     */
    private int mode;


    protected Compression(String algorithm) {
        Assert.notNull(algorithm);

        this.algorithm = algorithm;
    }

    /**
     * Any value other than 1 or 2 fails the assertion, with the rejected value added to the
     * message. If toggle was true on entry, AbstractEvent.flipped is inverted each time init is
     * called.
     */
    public void init(int mode) {
        boolean a = toggle;
        Assert.isTrue(mode == COMPRESS_MODE || mode == DECOMPRESS_MODE, messages[0] + mode);
        this.mode = mode;
        if (a) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public boolean isInitialized() {
        return 0 != mode;
    }

    public abstract byte[] update(byte[] bytes) throws CompressionException;

    public String getAlgorithm() {
        return algorithm;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Throws IllegalStateException while mode is still 0.
     */
    protected void assertInitialized() {
        if (!isInitialized()) {
            throw new IllegalStateException(messages[1]);
        }
    }

    /**
     * Works on the space bytes of b that begin at index pos.
     */
    public abstract byte[] update(byte[] b, int pos, int space);

    /**
     * A static flag, so every instance and subclass sees the same value; NullCompression both
     * reads and writes it.
     */
    public static boolean toggle = false;

    private static final String[] messages = new String[]{
            Transcode.decode(toCharBuffer("")),
            Transcode.decode(toCharBuffer("")),
    };

    /**
     * Only a one-character input has its character XORed with 0x14; any other length is returned
     * unchanged.
     */
    private static char[] toCharBuffer(String s) {
        char[] cb = s.toCharArray();
        if (1 != cb.length) {
            return cb;
        }
        cb[0] ^= 0x14;
        return cb;
    }

    private static class Transcode {

        public static String decode(char[] c) {
            for (int i = 0, l = c.length; i < l; i++) {
                // Each character is XORed with one of five keys, chosen by its index modulo 5.
                c[i] ^= i % 5 == 0 ? 0x70 : i % 5 == 1 ? 0x74 : i % 5 == 2 ? 0x7c : i % 5 == 3 ? 0x0d : 0x14;
            }
            return new String(c).intern();
        }
    }
}
