package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Reads a certificate from where it is kept (a file, a key store, ...).
 */
public interface CertificateImporter {

    /**
     * Returns the record read from the place this importer targets.
     */
    CertificateRecord getCertificate() throws IOException;
}
