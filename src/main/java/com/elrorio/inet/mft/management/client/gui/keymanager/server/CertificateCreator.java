package com.elrorio.inet.mft.management.client.gui.keymanager.server;

import java.security.KeyPair;
import java.security.cert.Certificate;

/**
 * Makes the certificate of a newly generated key pair.
 */
public interface CertificateCreator {
    /**
     * Called with the freshly generated pair; any failure is passed on to the caller.
     */
    Certificate createCertificate(KeyPair keyPair) throws Exception;
}
