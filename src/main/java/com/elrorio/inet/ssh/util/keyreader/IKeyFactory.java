package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

/**
 * Derives the cipher key and initial vector of an encrypted key file from its passphrase, the way its format fixes.
 */
public interface IKeyFactory {

    String getPassphrase();

    /**
     * Returns a key of size bytes for the named cipher algorithm.
     */
    Key createKey(String algorithm, int size) throws NoSuchAlgorithmException;

    /**
     * Returns an initial vector of exactly size bytes.
     */
    byte[] createIv(int size);
}
