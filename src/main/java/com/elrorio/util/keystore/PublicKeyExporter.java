package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Writes a public key to where it is kept (an X.509, PEM, SSH or PuTTY file, ...).
 */
public interface PublicKeyExporter {

    /**
     * Problems encoding or writing the record are reported as IOException.
     */
    void setPublicKey(PublicKeyRecord record) throws IOException;
}
