/*
 * Reads and writes a single certificate in a keystore file. getCertificate loads the keystore and
 * returns the certificate for the configured alias or, without one, for the first alias that
 * yields a certificate. It wraps that certificate in a CertificateRecord stamped with the current
 * time. setCertificate builds a fresh keystore through KeyStoreTools.create, stores the
 * certificate under the alias and writes it over the file. Writing therefore replaces the file
 * with a one-entry keystore instead of adding to its existing entries. Writing needs a non-null
 * alias, while reading can fall back to a search.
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

public class JCECertificateFile implements CertificateImporter, CertificateExporter {

    private String type;
    private String provider;
    private File   file;
    private char[] password;
    /**
     * The array is stored as given; setPassword only requires it to be non-null, and it starts
     * empty.
     */
    private String alias;

    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public JCECertificateFile(String type, String provider, File file, String alias) {
        setType(type);
        setProvider(provider);
        setFile(file);
        setPassword(new char[0]);
        setAlias(alias);
    }

    public JCECertificateFile(String type, File file, String alias) {
        // Passes a null provider, which setProvider accepts.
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

    public synchronized CertificateRecord getCertificate() throws IOException {
        try {
            KeyStore keyStore = new KeyStoreFile(
                new FileSource(file),
                new String(password),
                new JCEKeyStoreCodec(type, provider, new String(password))
            ).read();

            // Null means the alias was not found or no entry held a certificate.
            Certificate certificate = getCertificate(keyStore);

            if (certificate == null) {
                // Thrown inside the try, so it also passes through the catch and
                // IOTools.ioException.
                throw new IOException(STRINGS[1]);
            }

            // The record gets the current time, not any date from the keystore.
            return new CertificateRecord(certificate);

        } catch (Exception e) {
            throw IOTools.ioException(e);

        }
    }

    public synchronized void setCertificate(CertificateRecord certificate) throws IOException {
        // Only null is rejected here; an empty alias passes this check and goes on to the keystore
        // call.
        if (alias == null) {
            throw new IOException(STRINGS[0]);
        }

        try {
            // Starts from an empty keystore; existing entries in the file are not loaded, so they
            // are lost when the file is written.
            KeyStore keyStore = KeyStoreTools.create(type, new String(password), provider);

            // The certificate argument must be non-null, since its getCertificate is called here.
            keyStore.setCertificateEntry(alias, certificate.getCertificate());

            // Overwrites the file with the keystore, using the same password for the file and the
            // codec.
            new KeyStoreFile(
                new FileSource(file),
                new String(password),
                new JCEKeyStoreCodec(type, provider, new String(password))
            ).write(keyStore);

        } catch (Exception e) {
            throw IOTools.ioException(e);

        }
    }

    private Certificate getCertificate(KeyStore keyStore) throws KeyStoreException {
        if (StringTools.isValidString(alias)) {
            // With an alias set there is no fallback, and a missing alias yields null.
            return keyStore.getCertificate(alias);
        }

        Enumeration e = keyStore.aliases();

        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();

            // KeyStore.getCertificate also answers for key entries with the first certificate of
            // their chain, so the first alias in enumeration order that has any certificate wins.
            Certificate certificate = keyStore.getCertificate(name);

            if (certificate != null) {
                return certificate;
            }
        }

        return null;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input has its character XORed with 0x59.
        if (chars.length == 1) {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    // Removes the XOR mask from an encoded string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters.
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
