/*
 * Presents the single certificate stored under one alias of a KeyStore as a file. Both read and
 * write go through the wrapped KeyStore file. A write loads the whole store, sets a certificate
 * entry and writes the whole store back. A read loads the store and returns that entry, or fails.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.DataSourceFile;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;

/**
 * KeyStoreCertificateFile that manages loading and storing certificates to {@link KeyStore}.
 */
public class KeyStoreCertificateFile implements DataSourceFile<Certificate> {
    private final DataSourceFile<KeyStore> base;
    private final String alias;
    private static final String[] encodedStrings = {decodeChars(toChars("")), decodeChars(toChars("")),
            decodeChars(toChars("")), decodeChars(toChars(""))};

    public KeyStoreCertificateFile(DataSourceFile<KeyStore> source, String alias) {
        Assert.notNull(source);
        base = source;
        Assert.isValidString(alias);
        this.alias = alias;
    }

    @Override
    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    @Override
    public boolean readAllowed() {
        return base.readAllowed();
    }

    @Override
    public void write(Certificate data) throws IOException {
        try {
            // The store is read again on each write, so other entries already saved in the source
            // are kept when it is written back.
            KeyStore store = base.read();
            store.setCertificateEntry(alias, data);
            base.write(store);
        } catch (Exception ex) {
            throw IOTools.ioException(ex);
        }
    }

    @Override
    public Certificate read() throws IOException {
        try {
            KeyStore store = base.read();
            // getCertificate returns null when the alias does not exist, and for a key entry it
            // returns the first certificate of that entry's chain. The exception for the null case
            // builds its message from two encodedStrings pieces around the alias. Like every
            // failure here, it leaves through IOTools.ioException.
            Certificate cert = store.getCertificate(alias);
            if (cert == null) {
                throw new Exception(encodedStrings[0] + alias + encodedStrings[1]);
            }
            return cert;
        } catch (Exception ex) {
            throw IOTools.ioException(ex);
        }
    }

    @Override
    public DataSourceFile<Certificate> copy(DataSource source) {
        return new KeyStoreCertificateFile(base.copy(source), alias);
    }

    @Override
    public String toString() {
        // Joins encodedStrings pieces, the base's own toString and the alias in single quotes,
        // closed by a brace.
        return encodedStrings[3] + base + encodedStrings[2] + alias + '\'' + '}';
    }

    // Helpers that decode the obfuscated string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
