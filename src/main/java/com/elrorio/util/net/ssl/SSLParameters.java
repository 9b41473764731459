/*
 * Immutable triple of a manager algorithm name, a JCA provider name and a key store provider. The
 * algorithm is used for both the key and trust manager factories, and the provider supplies those
 * factories and the SSLContext. The no-argument constructor copies the public static defaults at
 * the moment it is called, so changing DEFAULT_ALGORITHM or DEFAULT_PROVIDER affects only
 * instances made afterwards.
 */
package com.elrorio.util.net.ssl;

import com.elrorio.util.Assert;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SSLParameters {

    /**
     * Defaults for the no-argument constructor and for entries missing from SSLParametersFile. The
     * key store provider default is null, and null is allowed for that field.
     */
    public static String DEFAULT_ALGORITHM = decrypt(xorChars("")), DEFAULT_PROVIDER = decrypt(xorChars("")),
            DEFAULT_KEYSTORE_PROVIDER = null;
    public final String algorithm, provider, keystoreProvider;
    private static final String[] strings = {decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars(""))};

    /**
     * provider and algorithm must pass Assert.isValidString; keystoreProvider may be null.
     */
    public SSLParameters(String algorithm, String provider, String keystoreProvider) {
        Assert.isValidString(provider);
        this.provider = provider;
        Assert.isValidString(algorithm);
        this.algorithm = algorithm;
        this.keystoreProvider = keystoreProvider;
    }

    public SSLParameters() {
        this(DEFAULT_ALGORITHM, DEFAULT_PROVIDER, DEFAULT_KEYSTORE_PROVIDER);
    }

    /**
     * The same algorithm name serves both the key and trust manager factories, so it must be valid
     * for both in this provider.
     */
    public KeyManagerFactory getKeyManagerFactory() throws Exception {
        return KeyManagerFactory.getInstance(algorithm, provider);
    }

    public TrustManagerFactory getTrustManagerFactory() throws Exception {
        return TrustManagerFactory.getInstance(algorithm, provider);
    }

    /**
     * Each call returns a new context that has not been initialised.
     */
    public SSLContext getContext(String protocol) throws Exception {
        return SSLContext.getInstance(protocol, provider);
    }

    @Override
    public String toString() {
        return strings[2] + algorithm + '\'' + strings[1] + provider + '\'' + strings[0] + keystoreProvider + '\'' + '}';
    }

    private static char[] xorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 24;
        }
        return chars;
    }

    // XORs each char with a key that cycles over five values
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
