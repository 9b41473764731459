/*
 * Extends PropertiesCodec so that the values of listed keys are encrypted on write and decrypted
 * on read with a StringCrypter, while other entries pass through unchanged. Each direction clones
 * the given Properties, walks the original's keys through the Encryptable filter, and lets
 * Encrypter or Decrypter replace the matching values in the clone. Without a crypter both steps
 * return the Properties as they came.
 */
package com.elrorio.util.io;

import com.elrorio.util.IOTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.UnaryProcedure;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class EncryptedPropertiesCodec extends PropertiesCodec {

    private final StringCrypter crypter;
    private final Encryptable encryptedKeys;

    public EncryptedPropertiesCodec(StringCrypter crypter, List<String> encryptedKeys) {
        this.crypter = crypter;
        // Keys are matched by their toString form against this list. Listed names absent from the
        // properties are simply never visited.
        this.encryptedKeys = new Encryptable(encryptedKeys);
    }

    public EncryptedPropertiesCodec(StringCrypter crypter, String... encryptedKeys) {
        this(crypter, Arrays.asList(encryptedKeys));
    }

    /**
     * Resolves to the varargs constructor with a null crypter and no keys, so this codec reads and
     * writes plain properties.
     */
    public EncryptedPropertiesCodec() {
        this(null);
    }
    
    @Override
    public Properties read(InputStream input) throws IOException {
        // Decryption runs after the base codec has parsed the stream, on the values as stored.
        return postprocess(super.read(input));
    }

    @Override
    public void write(Properties properties, OutputStream output) throws IOException {
        // The caller's Properties object is left unchanged; only the encrypted copy reaches the
        // base codec.
        super.write(preprocess(properties), output);
    }

    private Properties preprocess(Properties properties) throws IOException {
        if (crypter == null) return properties;
        
        try {
            // Keys come from the original while values are set on the clone, so the iterator never
            // sees its own map change. For keys ["password"] and properties {user=a, password=b},
            // the clone ends as {user=a, password=encrypted b}.
            Properties result = (Properties) properties.clone();
            Algorithms.forEach(FilterIterator.adapt(properties.keySet().iterator(), encryptedKeys), new Encrypter(crypter, result));
            return result;
        } catch (Exception ex) {
            // Any failure, including one from the crypter, goes through IOTools.ioException and is
            // thrown as an IOException.
            throw IOTools.ioException(ex);
        }
    }

    private Properties postprocess(Properties properties) throws IOException {
        if (crypter == null) return properties;

        try {
            // Mirrors preprocess with the Decrypter, so the values of listed keys are replaced by
            // their decrypted form.
            Properties result = (Properties) properties.clone();
            Algorithms.forEach(FilterIterator.adapt(properties.keySet().iterator(), encryptedKeys), new Decrypter(crypter, result));
            return result;
        } catch (Exception ex) {
            throw IOTools.ioException(ex);
        }
    }

    public static class Encrypter extends UnaryProcedure<Object> {

        private final StringCrypter crypter;
        private final Properties properties;

        public Encrypter(StringCrypter crypter, Properties properties) {
            this.crypter = crypter;
            this.properties = properties;
        }

        @Override
        public void evaluate(Object key) {
            String keyString = key.toString();
            properties.setProperty(keyString, crypter.encrypt(properties.getProperty(keyString)));
        }
    }

    public static class Decrypter extends UnaryProcedure<Object> {

        private final StringCrypter crypter;
        private final Properties properties;

        public Decrypter(StringCrypter crypter, Properties properties) {
            this.crypter = crypter;
            this.properties = properties;
        }

        @Override
        public void evaluate(Object key) {
            String keyString = key.toString();
            properties.setProperty(keyString, crypter.decrypt(properties.getProperty(keyString)));
        }
    }

    /**
     * Matches keys whose string form appears in the list; list order and duplicates make no
     * difference.
     */
    public static class Encryptable extends UnaryPredicate<Object> {

        private final List<String> encryptedKeys;

        public Encryptable(List<String> encryptedKeys) {
            this.encryptedKeys = encryptedKeys;
        }

        @Override
        public boolean evaluate(Object key) {
            return encryptedKeys.contains(key.toString());
        }
        
        @Override
        public String toString() {
            return strings + encryptedKeys + '}';
        }        
        private final static String strings = decode(toChars("")); 

        // the string constants are stored obfuscated and decoded on class load
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 1;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0: key = 119; break;
                    case 1: key = 64; break;
                    case 2: key = 89; break;
                    case 3: key = 111; break;
                    default: key = 1; break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }    
}
