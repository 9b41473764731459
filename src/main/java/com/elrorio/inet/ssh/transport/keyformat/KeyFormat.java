package com.elrorio.inet.ssh.transport.keyformat;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A public key algorithm of SSH (RFC 4253, section 6.6): encodes and decodes its key and signature blobs, signs and
 * verifies.
 */
public abstract class KeyFormat {

    public static boolean flipped;

    private final String algorithm;

    protected KeyFormat(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Returns the SSH name of the algorithm.
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Decodes an SSH public key blob; format is the inverse.
     */
    public abstract PublicKey getKeyFrom(byte[] blob) throws KeyFormatException;

    public abstract byte[] format(PublicKey key) throws KeyFormatException;

    /**
     * Turns an SSH signature blob into the form verifySignature takes.
     */
    public abstract byte[] getSignatureFrom(byte[] blob) throws KeyFormatException;

    /**
     * Signs data and returns a complete SSH signature blob.
     */
    public abstract byte[] sign(byte[] data, PrivateKey key) throws KeyFormatException;

    public abstract void verifySignature(byte[] signature, byte[] data, PublicKey key) throws KeyFormatException;

    public abstract KeyPair generateKeyPair() throws KeyFormatException;
}
