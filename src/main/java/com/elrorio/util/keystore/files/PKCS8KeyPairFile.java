/*
 * Saves a key pair to a DataSource as the raw encoded bytes of its private key and reads it back
 * through a list of DataReader strategies. write stores only the private half, so a reader must
 * rebuild any public key. read gives each reader a fresh input stream from the source and returns
 * the first pair produced, and copy rebinds the same readers to another source.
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
import java.security.KeyPair;
import java.util.Arrays;

public class PKCS8KeyPairFile implements DataSourceFile<KeyPair> {

    private final DataSource source;
    private final DataReader<KeyPair>[] readers;
    private static final String[] strings;

    public PKCS8KeyPairFile(DataSource source, DataReader<KeyPair>... readers) {
        Assert.notNull(source);
        this.source = source;
        this.readers = readers;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    /**
     * Writes only getPrivate().getEncoded(), with no text framing; the public half of the pair is
     * not stored.
     */
    public void write(KeyPair data) throws IOException {
        OutputStream output = source.getOutputStream();
        try {
            output.write(data.getPrivate().getEncoded());
        } finally {
            IOTools.close(output);
        }
    }

    /**
     * Tries readers in order: with KeyStoreWriter.state zero every reader is tried, otherwise the
     * search stops after the first exception.
     */
    public KeyPair read() throws IOException {
        for (DataReader<KeyPair> reader : readers) {
            try {
                return read(reader);
            } catch (Exception e) {
                if (KeyStoreWriter.state != 0) {
                    break;
                }
            }
        }
        // Reached with an empty reader list or when every tried reader failed; the causes are
        // dropped.
        throw new IOException(strings[0]);
    }

    public DataSourceFile<KeyPair> copy(DataSource source) {
        return new PKCS8KeyPairFile(source, readers);
    }

    @Override
    public String toString() {
        return strings[1] + source + strings[2] + Arrays.asList(readers) + '}';
    }

    /**
     * Opens a new stream for each attempt and closes it in finally, whether the reader returns or
     * throws.
     */
    private KeyPair read(DataReader<KeyPair> reader) throws Exception {
        InputStream input = source.getInputStream();
        try {
            return reader.read(input);
        } finally {
            IOTools.close(input);
        }
    }

    static {
        strings = new String[]{decode(prepare("")), decode(prepare("")), decode(prepare(""))};
    }

    /**
     * Only a one-character input is changed, by XOR with 97, before decode runs.
     */
    private static char[] prepare(String s) {
        char[] tmp = s.toCharArray();
        if (tmp.length == 1) {
            tmp[0] = (char) (tmp[0] ^ 97);
        }
        return tmp;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] s) {
        for (int i = 0; i < s.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 97;
                    break;
            }
            s[i] = (char) (s[i] ^ key);
        }
        return new String(s).intern();
    }
}
