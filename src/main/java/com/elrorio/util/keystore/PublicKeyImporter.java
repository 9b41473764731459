package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Reads a public key from where it is kept (an X.509, PEM, SSH or PuTTY file, ...).
 */
public interface PublicKeyImporter {

    /**
     * Unreadable or unsupported content is reported as IOException.
     */
    PublicKeyRecord getPublicKey() throws IOException;
}
