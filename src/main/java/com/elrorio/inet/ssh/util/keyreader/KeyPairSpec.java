package com.elrorio.inet.ssh.util.keyreader;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.spec.KeySpec;

/**
 * The public and private key specifications read from a key file, with the JCE algorithm that turns them into keys.
 */
public class KeyPairSpec {

    /**
     * JCE key factory name, passed as it stands to KeyFactory.getInstance.
     */
    private final String algorithm;
    private final KeySpec publicKeySpec;
    private final KeySpec privateKeySpec;

    public KeyPairSpec(String algorithm, KeySpec publicKeySpec, KeySpec privateKeySpec) {
        this.algorithm = algorithm;
        this.publicKeySpec = publicKeySpec;
        this.privateKeySpec = privateKeySpec;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Builds the key pair with the JCE key factory of the algorithm.
     */
    public KeyPair toKeyPair() throws GeneralSecurityException {
        // Both specs must suit this algorithm. Otherwise generatePublic or generatePrivate throws
        // InvalidKeySpecException, which is a GeneralSecurityException.
        KeyFactory factory = KeyFactory.getInstance(algorithm);
        return new KeyPair(factory.generatePublic(publicKeySpec), factory.generatePrivate(privateKeySpec));
    }
}
