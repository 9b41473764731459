/*
 * Keeps a registry of cipher descriptions keyed by a format name and turns them into ready JCE
 * Cipher objects. Names are upper-cased on every put and lookup, so formats match regardless of
 * case. Each Entry stores the JCE transformation, the algorithm part taken from it and a key size.
 * A caller registers a format with add, then calls createEncipher or createDecipher with an
 * IKeyFactory, which supplies the key and an IV sized to the cipher's block size. A process-wide
 * instance is created lazily, while separate instances, including copies, keep their own maps.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Assert;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CipherFactory {
    
    private static CipherFactory instance;
    
    /**
     * Maps upper-cased format names to Entry objects; the map is raw, so getEntry casts on the way
     * out.
     */
    private final HashMap entries = new HashMap();

    private static final String[] messages = {decodeXor(toXorChars("")), decodeXor(toXorChars(""))};


    /**
     * Synchronized so that concurrent first calls cannot create two instances; the map inside is
     * not synchronized, so callers sharing the global instance must coordinate add and remove
     * themselves.
     */
    public static synchronized CipherFactory getGlobalInstance() {
        if (instance == null) {
            instance = new CipherFactory();
        }

        return instance;
    }
    

    public CipherFactory() {
    }

    /**
     * Copies the other factory's mappings into a new map; Entry objects are shared, which is
     * harmless because all their fields are final, and later changes to either factory do not
     * reach the other.
     */
    public CipherFactory(CipherFactory cipherFactory) {
        Assert.notNull(cipherFactory);

        this.entries.putAll(cipherFactory.entries);
    }


    /**
     * A format already present in any letter case is rejected, so add never overwrites; remove the
     * old entry first to replace it. The original spelling is kept as the Entry name while the map
     * key is upper-cased.
     */
    public void add(String format, String jceName, int keySize) {
        Assert.isTrue(!contains(format), messages[1]);

        
        entries.put(format.toUpperCase(), new Entry(format, jceName, keySize));
    }

    /**
     * Only a present format may be removed; an unknown name fails the assertion rather than being
     * ignored.
     */
    public void remove(String format) {
        Assert.isTrue(contains(format), messages[0]);

        
        entries.remove(format.toUpperCase());
    }

    public void clear() {
        entries.clear();
    }

    public boolean contains(String name) {
        return entries.containsKey(name.toUpperCase());
    }


    /**
     * Returns an uninitialised Cipher; the caller must still call init before using it.
     */
    public Cipher createCipher(String name) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return getEntry(name).createCipher();
    }

    public Cipher createEncipher(String name, IKeyFactory keyFactory)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        return getEntry(name).createCipher(keyFactory, Cipher.ENCRYPT_MODE);
    }

    public Cipher createDecipher(String name, IKeyFactory keyFactory) 
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        return getEntry(name).createCipher(keyFactory, Cipher.DECRYPT_MODE);
    }

    public String getAlgorithm(String name) {
        return getEntry(name).getAlgorithm();
    }

    public int getKeySize(String name) {
        return getEntry(name).getKeySize();
    }
    

    /**
     * Shared by every lookup method, so an unknown name fails the same assertion whether a cipher,
     * an algorithm or a key size is asked for.
     */
    private Entry getEntry(String name) {
        Assert.isTrue(contains(name), messages[0]);

        
        return (Entry)entries.get(name.toUpperCase());
    }


    private static char[] toXorChars(String encode) {
        char[] chars = encode.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }

        return chars;
    }

    private static String decodeXor(char[] chars) {
        for (int i=0, l=chars.length; i<l; i++) {
            chars[i] ^= (char)(i % 5 == 0 ? 0x42 : i % 5 == 1 ? 0x42 : i % 5 == 2 ? 0x6e : i % 5 == 3 ? 0x4b : 0x57);
        }
        return new String(chars).intern();
    }


    public static class Entry {
    
        private final String name;
        private final String algorithm;
        private final String jceName;
        private final int keySize;


        public Entry(String name, String jceName, int keySize) {
            Assert.isValidString(name);
            Assert.isValidString(jceName);
            // keySize must be at least 1; it is passed unchanged to IKeyFactory.createKey, and the
            // KeyFactory in this package reads it as a byte count.
            Assert.greater(keySize, 0L, decodedText);


            this.name = name;
            this.jceName = jceName;
            this.keySize = keySize;

            // the algorithm is the part of the JCE name before the first separator
            int l = this.jceName.indexOf(SEPARATOR);
            // For example, a JCE name of "AES/CBC/NoPadding" yields "AES", while a name with no
            // slash is used whole as the algorithm.
            this.algorithm = l >= 0 ? this.jceName.substring(0, l) : this.jceName;
        }


        public String getName() {
            return name;
        }
    
        public String getAlgorithm() {
            return algorithm;
        }

        public String getJceName() {
            return jceName;
        }
    
        public int getKeySize() {
            return keySize;
        }
        

        public Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
            return Cipher.getInstance(jceName);
        }

        /**
         * The key is built for the algorithm part, not the full transformation, because key specs
         * name only the algorithm; the IV length follows getBlockSize, so a cipher with 8-byte
         * blocks asks the key factory for 8 IV bytes.
         */
        public Cipher createCipher(IKeyFactory keyFactory, int mode) 
                throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
            Cipher cipher = Cipher.getInstance(jceName);

            cipher.init(mode, keyFactory.createKey(algorithm, keySize), new IvParameterSpec(keyFactory.createIv(cipher.getBlockSize())));


            return cipher;
        }


        private static char[] toXorChars(String encode) {
            char[] chars = encode.toCharArray();

            if (chars.length == 1) {
                chars[0] ^= 0x01;
            }

            return chars;
        }

        private static String decodeXor(char[] chars) {
            for (int i=0, l=chars.length; i<l; i++) {
                chars[i] ^= (char)(i % 5 == 0 ? 0x3a : i % 5 == 1 ? 0x17 : i % 5 == 2 ? 0x49 : i % 5 == 3 ? 0x57 : 0x01);
            }
            return new String(chars).intern();
        }


        private static final String decodedText = decodeXor(toXorChars(""));
        private static final char SEPARATOR = '/';
    }
}
