package com.elrorio.inet.ssh.impl.common;

/**
 * The hash function of a key exchange.
 */
public interface Hash {

    /**
     * Length in bytes of the array digest returns.
     */
    int getLength();

    void update(byte b);

    void update(byte[] bytes);

    void update(byte[] bytes, int offset, int length);

    /**
     * Completes the hash and resets.
     */
    byte[] digest();

    void reset();
}
