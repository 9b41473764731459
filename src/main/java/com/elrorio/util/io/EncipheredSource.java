/*
 * Wraps a DataSource so that data read from it is deciphered and data written to it is enciphered,
 * while read and write permission comes from the wrapped source. Each call to getInputStream or
 * getOutputStream builds a new Cipher through CipherTools from the stored algorithm, key, IV and
 * provider, so every stream starts from the same key and IV. The nested factories wrap another
 * DataSourceFactory and encipher every source it creates, with either a fixed key and IV or ones
 * derived from a password.
 */
package com.elrorio.util.io;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.crypto.CipherTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class EncipheredSource implements DataSource {

    private final DataSource base;
    private final String algorithm;
    private final byte[] key;
    private final byte[] iv;
    private final String provider;

    /**
     * The key must be exactly 16 bytes and the IV 8 bytes, or the Assert calls reject them before
     * any source is built. The provider is passed as null.
     */
    public static EncipheredSource createBlowfishSource(DataSource source, byte[] key, byte[] iv) {
        Assert.areEqual(16L, key.length, strings[5]);
        Assert.areEqual(8L, iv.length, strings[4]);
        
        return new EncipheredSource(source, strings[3], key, iv, null);
    }

    /**
     * Key and IV both come from the same password characters through CipherTools.password2Key,
     * once with length 16 and once with 8. A CipherTools.CreationException is rethrown unchecked
     * inside a RuntimeException.
     */
    public static EncipheredSource createBlowfishSource(DataSource source, String password) {
        char[] chars = password.toCharArray();
        try {
            return createBlowfishSource(source, CipherTools.password2Key(chars, 16), CipherTools.password2Key(chars, 8));
        } catch (CipherTools.CreationException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The key and IV arrays are stored as given, not copied. The provider may be null.
     */
    public EncipheredSource(DataSource base, String algorithm, byte[] key, byte[] iv, String provider) {
        Assert.notNull(base);
        this.base = base;

        Assert.isValidString(algorithm);
        this.algorithm = algorithm;

        Assert.notNull(key);
        this.key = key;

        Assert.notNull(iv);
        this.iv = iv;

        this.provider = provider;
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    public InputStream getInputStream() throws IOException {
        // Bytes from the wrapped stream are deciphered as they are read. Failure to build the
        // Cipher reaches the caller as an IOException from createDecipher.
        return new CipherInputStream(base.getInputStream(), createDecipher());
    }

    public OutputStream getOutputStream() throws IOException {
        return new CipherOutputStream(base.getOutputStream(), createEncipher());
    }
    
    @Override
    public String toString() {
        return strings[2] + base + strings[1] + algorithm + '\'' + strings[0] + provider + '\'' + "";
    }
    
    /**
     * Turns the checked CipherTools.CreationException into an IOException, so the stream methods
     * keep their IOException-only signature.
     */
    private Cipher createEncipher() throws IOException {
        try {
            return CipherTools.createEncipher(algorithm, key, iv, provider);
        } catch (CipherTools.CreationException ex) {
            throw IOTools.ioException(ex); 
        }
    }

    private Cipher createDecipher() throws IOException {
        try {
            return CipherTools.createDecipher(algorithm, key, iv, provider);
        } catch (CipherTools.CreationException ex) {
            throw IOTools.ioException(ex);
        }
    }

    /**
     * Wraps every source from the base factory with createBlowfishSource(source, password), so the
     * password runs through password2Key again on each create. dispose does nothing and does not
     * dispose the base factory.
     */
    public static class PasswordFactory implements DataSourceFactory<String> {

        private final DataSourceFactory<String> base;
        private final String password;

        public PasswordFactory(DataSourceFactory<String> base, String password) {
            Assert.notNull(base);
            this.base = base;

            Assert.notNull(password);
            this.password = password;
        }

        public DataSource create(String key) throws CreationException {
            return EncipheredSource.createBlowfishSource(base.create(key), password);
        }

        public void dispose() {
        }
    }

    /**
     * Works like PasswordFactory but uses a fixed key and IV, whose 16-byte and 8-byte lengths are
     * checked on each create rather than in the constructor.
     */
    public static class KeyedFactory implements DataSourceFactory<String> {

        private final DataSourceFactory<String> base;
        private final byte[] key;
        private final byte[] iv;

        public KeyedFactory(DataSourceFactory<String> base, byte[] key, byte[] iv) {
            Assert.notNull(base);
            this.base = base;

            Assert.notNull(key);
            this.key = key;

            Assert.notNull(iv);
            this.iv = iv;
        }

        /**
         * The parameter key is the lookup key for the base factory and shadows the field, so
         * this.key is needed for the cipher key.
         */
        public DataSource create(String key) throws CreationException {
            return EncipheredSource.createBlowfishSource(base.create(key), this.key, iv);
        }

        public void dispose() {
        }
    }

    private final static String strings[] = {
        /* 0 */ decode(toChars("")),
        /* 1 */ decode(toChars("")),
        /* 2 */ decode(toChars("")),
        /* 3 */ decode(toChars("")),
        /* 4 */ decode(toChars("")),
        /* 5 */ decode(toChars("")),
    };

    // the string constants are stored obfuscated and decoded on class load
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3d;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 83; break;
                case 1: key = 47; break;
                case 2: key = 81; break;
                case 3: key = 26; break;
                default: key = 61; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
