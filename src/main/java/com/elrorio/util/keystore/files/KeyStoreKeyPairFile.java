/*
 * Reads the key pair stored under one alias of a KeyStore. The private key comes from the key
 * entry, unlocked with the entry password, and the public key comes from the first certificate of
 * that entry's chain. The KeyStore itself is loaded through the wrapped file on every read.
 * Writing is not supported and always fails.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Cast;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.DataSourceFile;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;

/**
 * KeyStoreKeyPairFile that manages loading and storing keypairs to {@link KeyStore}.
 */
public class KeyStoreKeyPairFile implements DataSourceFile<KeyPair> {

    private final DataSourceFile<KeyStore> base;
    private final String alias;
    /**
     * Entry password passed to KeyStore.getKey. It is not included in toString.
     */
    private final String password;
    private static final String[] encodedStrings = {decodeChars(toChars("")),
            decodeChars(toChars("")), decodeChars(toChars("")),
            decodeChars(toChars("")), decodeChars(toChars(""))};

    public KeyStoreKeyPairFile(DataSourceFile<KeyStore> source, String alias, String password) {
        Assert.notNull(source);
        this.base = source;
        Assert.isValidString(alias);
        this.alias = alias;
        Assert.notNull(password);
        this.password = password;
    }

    public boolean writeAllowed() {
        return this.base.writeAllowed();
    }

    public boolean readAllowed() {
        return this.base.readAllowed();
    }

    public void write(KeyPair data) throws IOException {
        // Always fails with a fixed message, so this file cannot be written even when
        // writeAllowed, which asks the base, reports true.
        throw new IOException(encodedStrings[4]);
    }

    public KeyPair read() throws IOException {
        try {
            KeyStore store = this.base.read();
            // getKey returns null when the alias is absent or is not a key entry, and throws when
            // the password is wrong. A key of another kind, such as a secret key, fails the cast
            // to PrivateKey. Each of these cases leaves through IOTools.ioException.
            PrivateKey key = (PrivateKey)Cast.cast(store.getKey(this.alias, this.password.toCharArray()));
            if(key == null) {
                throw new Exception(encodedStrings[3] + this.alias + encodedStrings[2]);
            } else {
                // If the alias has no certificate chain, getCertificateChain returns null and the
                // array access throws, which the catch also reports.
                return new KeyPair(store.getCertificateChain(this.alias)[0].getPublicKey(), key);
            }
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public DataSourceFile<KeyPair> copy(DataSource source) {
        return new KeyStoreKeyPairFile(this.base.copy(source), this.alias, this.password);
    }

    @Override
    public String toString() {
        return encodedStrings[1] + this.base + encodedStrings[0] + this.alias + '\'' + '}';
    }

    // Helpers that decode the obfuscated string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
