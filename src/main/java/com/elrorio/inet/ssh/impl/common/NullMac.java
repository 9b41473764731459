package com.elrorio.inet.ssh.impl.common;

/**
 * The "none" MAC: of length zero.
 */
public class NullMac implements Mac {

    /**
     * Zero, so compute writes nothing into the output array.
     */
    public int getLength() {
        return 0;
    }

    public void update(int sequenceNumber) {
    }

    public void update(byte[] bytes, int offset, int length) {
    }

    public void compute(byte[] output, int offset) {
    }
}
