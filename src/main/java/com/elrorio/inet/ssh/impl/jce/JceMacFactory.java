/*
 * Builds MAC instances for one algorithm and provider with a fixed key length. The provider and
 * key length are validated once in the constructor. Each create call returns a new JceMac made
 * from the stored settings and the caller's key. The static helpers compute the assertion message
 * when the class loads.
 */
package com.elrorio.inet.ssh.impl.jce;

import com.elrorio.inet.ssh.impl.common.Mac;
import com.elrorio.inet.ssh.impl.common.MacFactory;
import com.elrorio.util.Assert;

public final class JceMacFactory implements MacFactory {

    // Variables ---------------------------------------------------------------

    private final String algorithm;
    private final String provider;
    private final int keyLength;
    /**
     * Message for the key length assertion, computed once at class load.
     */
    private static final String validationMessage = decode(toChars(""));

    // Constructors ------------------------------------------------------------

    public JceMacFactory(String algorithm, String provider, int keyLength) {
        this.algorithm = algorithm;
        Assert.isValidString(provider);
        this.provider = provider;
        // A key length of zero or below fails here. The algorithm name is stored without a check.
        Assert.greater(keyLength, 0L, validationMessage);
        this.keyLength = keyLength;
    }

    // MacFactory --------------------------------------------------------------

    public int getKeyLength() {
        return keyLength;
    }

    /**
     * Each call builds a fresh JceMac, and the factory keeps no reference to it.
     */
    public Mac create(byte[] key) {
        return new JceMac(provider, algorithm, key);
    }

    /**
     * Only a one-character input is altered, by XOR with 110. Empty or longer input passes through
     * unchanged.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 110);
        return chars;
    }

    /**
     * Keys 42, 98, 73, 49 and 110 cycle by index modulo 5. For example, index 8 gives 8 % 5 = 3,
     * so key 49. The interned string is returned.
     */
    private static String decode(char[] chars) {
        for (int count = 0, length = chars.length; count < length; ++count) {
            switch (count % 5) {
            case 0:
                chars[count] = (char) (chars[count] ^ 42);
                break;
            case 1:
                chars[count] = (char) (chars[count] ^ 98);
                break;
            case 2:
                chars[count] = (char) (chars[count] ^ 73);
                break;
            case 3:
                chars[count] = (char) (chars[count] ^ 49);
                break;
            default:
                chars[count] = (char) (chars[count] ^ 110);
            }
        }

        return new String(chars).intern();
    }
}
