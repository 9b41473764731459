package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Reads a key pair from where it is kept (a key store, a PKCS#8 file, ...).
 */
public interface KeyPairImporter {

    /**
     * Loads the key pair from its source, failing with IOException.
     */
    KeyPairRecord getKeyPair() throws IOException;
}
