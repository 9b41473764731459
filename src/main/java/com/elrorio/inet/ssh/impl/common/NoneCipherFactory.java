package com.elrorio.inet.ssh.impl.common;

/**
 * Makes the "none" cipher.
 */
public class NoneCipherFactory implements CipherFactory {

    public int getKeyLength() {
        return 0;
    }

    /**
     * Matches NullCipher.getBlockLength, so packet padding still uses eight-byte blocks.
     */
    public int getBlockLength() {
        return 8;
    }

    public Cipher createEncipher(byte[] key, byte[] iv) {
        return new NullCipher();
    }

    public Cipher createDecipher(byte[] key, byte[] iv) {
        return new NullCipher();
    }
}
