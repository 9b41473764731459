package com.elrorio.util.tar;

/**
 * Tar header checksum: the plain sum of the unsigned values of the bytes written.
 */
public class Checksum implements java.util.zip.Checksum {

    private long value;

    public void update(int b) {
        // The mask counts a byte as 0 to 255, so the byte -1 adds 255.
        value += b & 0xff;
    }

    public void update(byte[] b, int off, int len) {
        // Only the range from off to off + len is summed.
        for (int i = off; i < off + len; i++) {
            value += b[i] & 0xff;
        }
    }

    public long getValue() {
        return value;
    }

    public void reset() {
        value = 0;
    }
}
