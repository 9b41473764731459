/*
 * Builds an SSLContext on demand from a key store and SSL parameters, then hands assembly to
 * SSLContextTools.createContext. Both inputs are read fresh from their DataFiles on every create
 * call. The protocol must pass isValidString and the other object inputs must be non-null at
 * construction. Any read or build failure, including SSLContextTools' own CreationException, is
 * rethrown as this interface's CreationException.
 */
package com.elrorio.util.net.ssl;

import com.elrorio.util.Assert;
import com.elrorio.util.io.DataFile;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;

public class KeystoreSSLContextFactory implements SSLContextFactory {

    private final String protocol;
    private final DataFile<KeyStore> file;
    private final String keyPassword;
    private final DataFile<SSLParameters> parametersFile;
    private final boolean trustAllMode;

    public KeystoreSSLContextFactory(String protocol, DataFile<KeyStore> file, String keyPassword,
                                     DataFile<SSLParameters> parametersFile, boolean trustAllMode) {
        Assert.isValidString(protocol);
        this.protocol = protocol;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(keyPassword);
        this.keyPassword = keyPassword;
        Assert.notNull(parametersFile);
        this.parametersFile = parametersFile;
        this.trustAllMode = trustAllMode;
    }

    /**
     * Because both files are read on each call, changes to them take effect on the next create
     * without building a new factory.
     */
    public SSLContext create() throws CreationException {
        try {
            KeyStore keyStore = file.read();
            SSLParameters parameters = parametersFile.read();
            return SSLContextTools.createContext(protocol, keyStore, keyPassword, parameters, trustAllMode);
        } catch (Exception e) {
            throw new CreationException(e);
        }
    }
}
