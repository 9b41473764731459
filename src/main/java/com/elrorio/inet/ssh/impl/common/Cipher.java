package com.elrorio.inet.ssh.impl.common;

/**
 * The cipher of one direction of an SSH connection, keyed and running from one packet to the next.
 */
public interface Cipher {

    /**
     * Returns the cipher's block length in bytes.
     */
    int getBlockLength();

    /**
     * Encrypts or decrypts <code>length</code> bytes of <code>input</code> into <code>output</code>; input and output
     * may be the same array.
     */
    void process(byte[] input, int inputOffset, int length, byte[] output, int outputOffset);
}
