/*
 * Loads and saves a whole KeyStore from a DataSource. Writing serialises the store with
 * KeyStore.store, protected by the password given at construction. Reading tries the supplied
 * DataReader instances in order, each against a newly requested input stream, and returns the
 * first KeyStore that one of them produces.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Arrays;

public class KeyStoreFile implements DataSourceFile<KeyStore> {
    private final DataSource source;
    /**
     * Used only by write. Reading depends entirely on the readers.
     */
    private final String password;
    /**
     * Varargs array kept as given, not copied. Its order sets the order in which readers are
     * tried.
     */
    private final DataReader<KeyStore>[] readers;
    private static final String[] encodedStrings = {decodeChars(toChars("")), decodeChars(toChars("")),
            decodeChars(toChars("")),
            decodeChars(toChars(""))};

    public KeyStoreFile(DataSource source, String password, DataReader<KeyStore>... readers) {
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(password);
        this.password = password;
        this.readers = readers;
    }

    @Override
    public boolean writeAllowed() {
        return this.source.writeAllowed();
    }

    @Override
    public boolean readAllowed() {
        return this.source.readAllowed();
    }

    @Override
    public void write(KeyStore data) throws IOException {
        OutputStream out = this.source.getOutputStream();

        try {
            // KeyStore.store throws if the store was never loaded or initialised. The stream is
            // closed in the finally block whether or not storing succeeded.
            data.store(out, this.password.toCharArray());
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(out);
        }

    }

    @Override
    public KeyStore read() throws IOException {
        DataReader[] readers = this.readers;
        int length = readers.length;
        int i = 0;

        // The exception from each failing reader is dropped and the next reader is tried. With no
        // readers, or when every reader fails, the method ends in an IOException with a fixed
        // message. When KeyStoreWriter.flag is nonzero, the loop stops after the first failure, so
        // later readers are not tried.
        while (i < length) {
            DataReader reader = readers[i];

            try {
                return this.restore(reader);
            } catch (Exception e) {
                ++i;
                if (KeyStoreWriter.flag != 0) {
                    break;
                }
            }
        }

        throw new IOException(encodedStrings[3]);
    }

    @Override
    public DataSourceFile<KeyStore> copy(DataSource source) {
        // Shares the password and the same readers array with this instance. Only the source
        // changes.
        return new KeyStoreFile(source, this.password, this.readers);
    }

    @Override
    public String toString() {
        return encodedStrings[0] + this.source + encodedStrings[2] + encodedStrings[1] + Arrays.asList(this.readers) + '}';
    }

    /**
     * Requests a new input stream from the source for each attempt and closes it even when the
     * reader throws, so a failed attempt does not leave the stream open.
     */
    private KeyStore restore(DataReader<KeyStore> reader) throws Exception {
        InputStream in = this.source.getInputStream();

        KeyStore store;
        try {
            store = reader.read(in);
        } finally {
            IOTools.close(in);
        }

        return store;
    }

    // Helpers that decode the obfuscated string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x23;
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
