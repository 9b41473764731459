package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Writes a key pair to where it is kept (a key store, a PKCS#8 file, ...).
 */
public interface KeyPairExporter {

    /**
     * Overwrites or stores the given key pair at its destination.
     */
    void setKeyPair(KeyPairRecord record) throws IOException;
}
