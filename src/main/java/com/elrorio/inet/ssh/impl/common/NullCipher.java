package com.elrorio.inet.ssh.impl.common;

/**
 * The "none" cipher: copies the bytes as they are.
 */
public class NullCipher implements Cipher {

    public int getBlockLength() {
        return 8;
    }

    public void process(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) {
        // Copies only when the ranges differ; in-place calls leave the bytes untouched.
        if (input != output || inputOffset != outputOffset) {
            System.arraycopy(input, inputOffset, output, outputOffset, length);
        }
    }
}
