package com.elrorio.util.keystore;

import java.io.IOException;
import java.security.cert.Certificate;

/**
 * Writes a certificate chain, the end entity's certificate first.
 */
public interface CertificateChainExporter {

    /**
     * chain[0] is the end entity's certificate, followed by the rest.
     */
    void setCertificateChain(Certificate[] chain) throws IOException;
}
