package com.elrorio.inet.ssh.impl.common;

/**
 * Makes the "none" MAC.
 */
public class NoneMacFactory implements MacFactory {

    public int getKeyLength() {
        return 0;
    }

    /**
     * The key is ignored; the MAC has length zero.
     */
    public Mac create(byte[] key) {
        return new NullMac();
    }
}
