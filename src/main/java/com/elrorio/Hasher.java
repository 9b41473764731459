package com.elrorio;

/**
 * Hashes passwords with SHA-1.
 */
public class Hasher {
    /**
     * A new Sha1Hash is used for each call, so separate calls share no digest state.
     */
    public byte[] hash(byte[] data) {
        return new Sha1Hash().digest(data);
    }
}
