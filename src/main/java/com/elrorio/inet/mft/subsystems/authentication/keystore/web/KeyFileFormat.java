package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

/**
 * The key file formats of the key store page: private keys are written as PEM, PKCS#8, PKCS#12 or
 * JKS; public keys are read from X.509, PEM, PuTTY or SSH files.
 */
enum KeyFileFormat {
    /**
     * Read from request parameters through getParameterEnum, where a missing value yields null.
     */
    PEM, PKCS8, PKCS12, JKS, X509, Putty, SSH
}
