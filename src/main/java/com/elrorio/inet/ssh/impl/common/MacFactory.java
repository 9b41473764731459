package com.elrorio.inet.ssh.impl.common;

/**
 * Makes the MACs of one SSH MAC algorithm.
 */
public interface MacFactory {

    /**
     * Key length in bytes expected by create.
     */
    int getKeyLength();

    Mac create(byte[] key);
}
