/*
 * Exposes the certificate chain stored under one alias of a KeyStore as a file that can be read
 * and written. Each read and each write first loads the whole KeyStore through the wrapped
 * DataSourceFile. A write then sets the entry and saves the whole store back, so every call is a
 * full load-modify-store cycle on the base. Failures of any kind are rethrown through
 * IOTools.ioException.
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
 * KeyStoreCertificateChainFile that manages loading and storing certificate chains to 
 * {@link KeyStore}.
 */
public class KeyStoreCertificateChainFile implements DataSourceFile<Certificate[]> {
    /**
     * Supplies and persists the complete KeyStore. This class keeps no copy of the store between
     * calls.
     */
    private final DataSourceFile<KeyStore> base;
    private final String alias;
    private static final String[] encodedStrings = {decodeChars(toChars("")),
            decodeChars(toChars("")),
            decodeChars(toChars(""))};

    /**
     * Creates new keystore certificate chain file.
     *
     * @param source data source containing key store
     * @param alias  alias of certificate in keystore
     */
    public KeyStoreCertificateChainFile(DataSourceFile<KeyStore> source, String alias) {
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
    public void write(Certificate[] data) throws IOException {
          try {
               KeyStore store = this.base.read();
               // Only data[0] is stored, as a certificate entry under the alias. An empty array
               // throws ArrayIndexOutOfBoundsException, which the catch rethrows like any other
               // failure. KeyStore.setCertificateEntry also rejects an alias that already holds a
               // key entry.
               store.setCertificateEntry(this.alias, data[0]);
               this.base.write(store);
          } catch (Exception e) {
               throw IOTools.ioException(e);
          }
     }

    @Override
    public Certificate[] read() throws IOException {
           try {
               KeyStore store = this.base.read();
               // getCertificateChain returns null when the alias is absent or is not a key entry
               // with a chain. That case becomes an exception whose message is formatted with the
               // alias.
               Certificate[] chain = store.getCertificateChain(this.alias);
               if (chain == null) {
                    throw new Exception(String.format(encodedStrings[0], this.alias));
               }
               return chain;
          } catch (Exception e) {
               throw IOTools.ioException(e);
          }
     }

    @Override
    public DataSourceFile<Certificate[]> copy(DataSource source) {
        // The copy keeps the alias but reads the KeyStore from base.copy(source), so the same
        // alias is looked up in a different store.
        return new KeyStoreCertificateChainFile(base.copy(source), alias);
    }

    @Override
    public String toString() {
          return encodedStrings[2] + this.base + encodedStrings[1] + this.alias + '\'' + '}';
     }

    // Helpers that decode the obfuscated string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
