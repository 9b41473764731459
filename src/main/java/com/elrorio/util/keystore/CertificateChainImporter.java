package com.elrorio.util.keystore;

import java.io.IOException;
import java.security.cert.Certificate;

/**
 * Reads a certificate chain, the end entity's certificate first.
 */
public interface CertificateChainImporter {

    /**
     * Element 0 is the end entity's certificate, followed by the rest.
     */
    Certificate[] getCertificateChain() throws IOException;
}
