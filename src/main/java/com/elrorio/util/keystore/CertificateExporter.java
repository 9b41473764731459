package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Writes a certificate to where it is kept (a file, a key store, ...).
 */
public interface CertificateExporter {

    /**
     * Writes the record's certificate to the place this exporter targets.
     */
    void setCertificate(CertificateRecord record) throws IOException;
}
