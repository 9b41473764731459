/*
 * Reads a certificate chain from a keystore file. Each call loads the whole keystore through
 * KeyStoreFile with a JCEKeyStoreCodec built from the type, provider and password. It then returns
 * the chain stored under the configured alias or, when no valid alias is set, under the first key
 * entry found. The settings sit behind synchronized accessors, and the password starts as an empty
 * array.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.keystore.files.KeyStoreFile;
import com.elrorio.util.keystore.files.jce.JCEKeyStoreCodec;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class JCECertificateChainFile implements CertificateChainImporter {

    private String type;
    private String provider;
    private File   file;
    /**
     * The array is stored as given; setPassword only requires it to be non-null.
     */
    private char[] password;
    private String alias;

    public JCECertificateChainFile(String type, String provider, File file, String alias) {
        setType(type);
        setProvider(provider);
        setFile(file);
        setPassword(new char[0]);
        setAlias(alias);
    }

    public JCECertificateChainFile(String type, File file, String alias) {
        // Passes a null provider, which setProvider accepts without checks.
        this(type, null, file, alias);

    }

    public synchronized String getType() {
        return type;
    }

    public synchronized void setType(String type) {
        Assert.isValidString(type);

        this.type = type;
    }

    public synchronized String getProvider() {
        return provider;
    }

    public synchronized void setProvider(String provider) {
        this.provider = provider;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);

        this.file = file;
    }

    public synchronized char[] getPassword() {
        return password;
    }

    public synchronized void setPassword(char[] password) {
        Assert.notNull(password);

        this.password = password;
    }

    public synchronized String getAlias() {
        return alias;
    }

    public synchronized void setAlias(String alias) {
        this.alias = alias;
    }

    public synchronized Certificate[] getCertificateChain() throws IOException {
        try {
            // The same password string goes both to the file reader and to the codec.
            KeyStore keyStore = new KeyStoreFile(
                new FileSource(file),
                new String(password),
                new JCEKeyStoreCodec(type, provider, new String(password))
            ).read();

            // When the alias names an entry that holds no chain, KeyStore.getCertificateChain
            // returns null, and that null is passed back to the caller.
            return keyStore.getCertificateChain(getAlias(keyStore));

        } catch (Exception e) {
            throw IOTools.ioException(e);

        }
    }

    private String getAlias(KeyStore keyStore) throws KeyStoreException {
        // A configured alias that passes StringTools.isValidString is used directly, without the
        // search below.
        if (StringTools.isValidString(alias)) {
            return alias;
        }

        Enumeration e = keyStore.aliases();

        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();

            // Only key entries carry chains, so certificate-only entries are skipped; the first
            // key entry in enumeration order is chosen.
            if (keyStore.isKeyEntry(name)) {
                return name;
            }
        }

        // Null when the keystore has no key entries.
        return null;
    }

}
