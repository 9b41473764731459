/*
 * Reads and writes Properties through a DataSource, optionally encrypting the values of chosen
 * keys. write passes the data through preprocess, which encrypts the chosen values in a clone, and
 * then stores it. read loads from the source and passes the result through postprocess, which
 * decrypts the same keys in a clone. Encryptable decides which keys qualify, and Encrypter or
 * Decrypter rewrites each one in the clone. Without a crypter, both steps return their input
 * unchanged.
 */
package com.elrorio.util.io;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.UnaryProcedure;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

/**
 * Properties data file
 *
 */
public class PropertiesFile implements DataFile<Properties> {

    /**
     * Gives a new stream for each read or write; both methods close the stream they get in a
     * finally block, even when loading or storing fails.
     */
    protected final DataSource source;

    /**
     * Keys whose values go through the crypter; every other key is stored as plain text.
     */
    protected final List<String> encryptedKeys;
    /**
     * Null turns encryption off completely, even when keys are listed.
     */
    protected final StringCrypter crypter;
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    /**
     * Constructor with data source and encryption parameters
     *
     * @param source         data source
     * @param crypter        string crypter
     * @param encryptedKeys  keys whose values are stored encrypted
     */
    public PropertiesFile(DataSource source, StringCrypter crypter, String... encryptedKeys) {
        Assert.notNull(source);
        this.source = source;

        this.encryptedKeys = CollectionTools.list(encryptedKeys);
        this.crypter = crypter;
    }

    /**
     * Constructor with data source and without encryption parameters
     *
     * @param source data source
     */
    public PropertiesFile(DataSource source) {
        // null binds to the crypter and the varargs list stays empty, so values are read and
        // written unchanged.
        this(source, null);
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(Properties data) throws IOException {
        data = preprocess(data);
        OutputStream outputStream = source.getOutputStream();
        try {
            data.store(outputStream, "");
        } finally {
            IOTools.close(outputStream);
        }
    }

    public Properties read() throws IOException {
        Properties properties = new Properties();
        InputStream inputStream = source.getInputStream();
        try {
            properties.load(inputStream);
            // postprocess runs before the stream is closed; with a crypter set, the caller
            // receives the decrypted clone, not the loaded object.
            return postprocess(properties);
        } finally {
            IOTools.close(inputStream);
        }
    }

    public DataSource getSource() {
        return source;
    }

    public String toString() {
        return STRINGS[1] + source + STRINGS[0] + encryptedKeys + "";
    }

    /**
     * Works on a clone so that the caller's object still holds plain values after write. It
     * iterates the original's keys while changing only the clone. Any failure, including one from
     * the crypter, is rethrown through IOTools.ioException as an IOException.
     */
    protected Properties preprocess(Properties properties) throws IOException {
        if (crypter == null) {
            return properties;
        } else {
            try {
                Properties clone = (Properties) properties.clone();
                // Example: with "password" listed and data {user=a, password=secret}, the stored
                // clone has password set to crypter.encrypt("secret") and user left as is. A
                // listed key that is absent from the data is never visited.
                Algorithms.forEach(FilterIterator.adapt(properties.keySet().iterator(), new Encryptable()), new Encrypter(clone));
                return clone;
            } catch (Exception e) {
                throw IOTools.ioException(e);
            }
        }
    }

    /**
     * Mirror of preprocess for reading: listed keys present in the loaded file get their values
     * decrypted in a clone, and failures come back as IOException.
     */
    protected Properties postprocess(Properties properties) throws IOException {
        if (crypter == null) {
            return properties;
        } else {
            try {
                Properties clone = (Properties) properties.clone();
                Algorithms.forEach(FilterIterator.adapt(properties.keySet().iterator(), new Encryptable()), new Decrypter(clone));
                return clone;
            } catch (Exception e) {
                throw IOTools.ioException(e);
            }
        }
    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x4d;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        int length = cs.length;
        char[] cs1 = cs;
        for (int i = 0; (length = length) > i; i++) {
            char[] cs2 = cs1;
            int i1 = i;
            char c = cs2[i1];
            int i2;
            switch (i % 5) {
                case 0:
                    i2 = 54;
                    break;
                case 1:
                    i2 = 97;
                    break;
                case 2:
                    i2 = 73;
                    break;
                case 3:
                    i2 = 46;
                    break;
                default:
                    i2 = 77;
                    break;
            }
            cs2[i1] = (char) (c ^ i2);
        }
        return new String(cs1).intern();
    }

    /**
     * Overwrites a key's value in the clone given to it with its decrypted form; it is applied
     * only to keys that Encryptable accepts.
     */
    private class Decrypter extends UnaryProcedure<Object> {

        private final Properties properties;

        private Decrypter(Properties properties) {
            this.properties = properties;
        }

        public void evaluate(Object o) {
            String keyString = o.toString();
            properties.setProperty(keyString, crypter.decrypt(properties.getProperty(keyString)));
        }
    }

    /**
     * Overwrites a key's value in the clone given to it with its encrypted form; the caller's
     * original is untouched.
     */
    private class Encrypter extends UnaryProcedure<Object> {

        private final Properties properties;

        private Encrypter(Properties properties) {
            this.properties = properties;
        }

        public void evaluate(Object o) {
            String keyString = o.toString();
            properties.setProperty(keyString, crypter.encrypt(properties.getProperty(keyString)));
        }
    }

    private class Encryptable extends UnaryPredicate<Object> {
        
    		/**
    		 * Matches the key's string form against the list with equals, so matching is exact and
    		 * case sensitive.
    		 */
    		public boolean evaluate(Object o) {
    			return encryptedKeys.contains(o.toString());
    		}
    }
}
