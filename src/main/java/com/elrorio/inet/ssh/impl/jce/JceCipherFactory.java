/*
 * Builds ciphers for one algorithm and provider pair with fixed key and block lengths. The
 * constructor checks the provider and both lengths once. Each createEncipher or createDecipher
 * call passes the stored provider and algorithm, with the caller's key and IV, to JceCipher. The
 * static helpers build the assertion message at class load, before any instance exists.
 */
package com.elrorio.inet.ssh.impl.jce;

import com.elrorio.inet.ssh.impl.common.Cipher;
import com.elrorio.inet.ssh.impl.common.CipherFactory;
import com.elrorio.util.Assert;

public final class JceCipherFactory implements CipherFactory {

    // Variables ---------------------------------------------------------------

    private final String algorithm;
    private final String provider;
    private final int keyLength;
    private final int blockLength;
    /**
     * Built once at class load by passing the literal through toChars and then decode. It serves
     * as the message for both length assertions.
     */
    private static final String validationMessage = decode(toChars(""));

    // Constructors ------------------------------------------------------------

    public JceCipherFactory(String algorithm, String provider, int keyLength, int blockLength) {
        // The algorithm name is stored without any check here, unlike the provider.
        this.algorithm = algorithm;
        Assert.isValidString(provider);
        this.provider = provider;
        // Key and block lengths must each be above zero. A zero or negative key length fails here,
        // after algorithm and provider are already assigned.
        Assert.greater(keyLength, 0L, validationMessage);
        this.keyLength = keyLength;
        Assert.greater(blockLength, 0L, validationMessage);
        this.blockLength = blockLength;
    }

    // CipherFactory -----------------------------------------------------------

    public int getKeyLength() {
        return keyLength;
    }

    public int getBlockLength() {
        return blockLength;
    }

    public Cipher createEncipher(byte[] key, byte[] iv) {
        return JceCipher.createEncipher(provider, algorithm, key, iv);
    }

    public Cipher createDecipher(byte[] key, byte[] iv) {
        return JceCipher.createDecipher(provider, algorithm, key, iv);
    }

    /**
     * Returns the characters unchanged unless there is exactly one. A single character is XORed
     * with 54, and decode then XORs it again with its index-0 key of 5. An empty string gives an
     * empty array.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 54);
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by index modulo 5. For example,
     * index 7 gives 7 % 5 = 2, so key 116. The result is interned.
     */
    private static String decode(char[] chars) {
        for (int count = 0, length = chars.length; count < length; ++count) {
            switch (count % 5) {
            case 0:
                chars[count] = (char) (chars[count] ^ 5);
                break;
            case 1:
                chars[count] = (char) (chars[count] ^ 94);
                break;
            case 2:
                chars[count] = (char) (chars[count] ^ 116);
                break;
            case 3:
                chars[count] = (char) (chars[count] ^ 119);
                break;
            default:
                chars[count] = (char) (chars[count] ^ 54);
            }
        }

        return new String(chars).intern();
    }

}
