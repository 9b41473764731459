package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Cast;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;

/**
 * Keystore keypair reader which uses a keystore data reader to read a keystore and extract a keypair by a certain alias and password.
 */
public class KeyStoreKeyPairReader implements DataReader<KeyPair> {

    private final DataReader<KeyStore> base;
    private final String alias;
    private final String password;
    private static final String[] encodedStrings = {decodeChars(toChars("")),
            decodeChars(toChars("")),
            decodeChars(toChars(""))};

    /**
     * Constructs a KeyStoreKeyPairReader with specified base KeyStore reader, keypair alias, and keypair password.
     *
     * @param source   base KeyStore reader
     * @param alias    keypair alias
     * @param password keypair password
     */
    public KeyStoreKeyPairReader(DataReader<KeyStore> source, String alias, String password) {
        Assert.notNull(source);
        this.base = source;
        Assert.isValidString(alias);
        this.alias = alias;
        Assert.notNull(password);
        this.password = password;
    }

    /**
     * Reads and returns a keypair from the input stream.
     *
     * @param in input stream
     * @return keypair read
     * @throws IOException thrown if any error occurs reading data
     */
    public KeyPair read(InputStream in) throws IOException {
        try {
            KeyStore store = base.read(in);
            PrivateKey key = (PrivateKey)Cast.cast(store.getKey(alias, password.toCharArray()));
            if(key == null) {
                throw new Exception(String.format(encodedStrings[2], alias));
            } else {
                return new KeyPair(store.getCertificateChain(alias)[0].getPublicKey(), key);
            }
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * Returns a string representation of the KeyStoreKeyPairReader.
     *
     * @return keystore keypair reader
     */
    @Override
    public String toString() {
        return encodedStrings[1] + base + encodedStrings[0] + alias + '\'' + '}';
    }

    // Helpers that decode the obfuscated string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
