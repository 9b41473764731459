package com.elrorio.inet.ssh.util.keyreader;

import java.security.KeyPair;

/**
 * A private key file format: restores the key pair from the file's bytes and passphrase.
 */
public interface KeyPairFormat {

    /**
     * @throws FormatException if the bytes are not in this format or the passphrase is wrong.
     */
    KeyPair restoreKeyPair(byte[] bytes, String passphrase) throws FormatException;
}
