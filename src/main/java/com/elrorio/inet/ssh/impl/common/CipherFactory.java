package com.elrorio.inet.ssh.impl.common;

/**
 * Makes the ciphers of one SSH encryption algorithm.
 */
public interface CipherFactory {

    int getKeyLength();

    int getBlockLength();

    Cipher createEncipher(byte[] key, byte[] iv);

    Cipher createDecipher(byte[] key, byte[] iv);
}
