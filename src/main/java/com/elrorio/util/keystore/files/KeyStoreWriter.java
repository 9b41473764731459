package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;

/**
 * Writes a key store to a stream, protecting its integrity with a password.
 */
public class KeyStoreWriter implements DataWriter<KeyStore> {

    /**
     * Static and mutable. KeyStoreFile.read stops trying readers after the first failure whenever
     * this is nonzero.
     */
    public static int flag;
    public static int state;

    protected final char[] password;

    public KeyStoreWriter(String password) {
        Assert.notNull(password);
        // Converted to char[] once here, because KeyStore.store takes the password as a char
        // array.
        this.password = password.toCharArray();
    }

    public void write(KeyStore store, OutputStream output) throws IOException {
        try {
            store.store(output, password);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }
}
