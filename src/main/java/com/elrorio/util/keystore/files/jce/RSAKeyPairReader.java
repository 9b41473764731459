/*
 * Reads a PKCS#8-encoded RSA private key and derives its public key, returning both as a KeyPair.
 * The stream is read fully. A KeyFactory is obtained from the named provider, or from the default
 * lookup when none is valid. The public exponent is taken from the key's CRT form. Any failure
 * inside the try block surfaces as an IOException.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Cast;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAKeyPairReader implements DataReader<KeyPair> {

    /**
     * Provider name for the KeyFactory lookup; JCE.pkcs8File passes null.
     */
    private final String provider;

    public RSAKeyPairReader(String provider) {
        this.provider = provider;
    }

    public KeyPair read(InputStream input) throws IOException {
        // This read happens outside the try block, so its IOException propagates directly without
        // being rewrapped.
        byte[] bytes = IOTools.read(new byte[input.available()], input);

        try {
            PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(bytes);
            KeyFactory keyFactory;

            if (StringTools.isValidString(provider)) keyFactory = KeyFactory.getInstance(strings[0], provider);
            else keyFactory = KeyFactory.getInstance(strings[0]);

            RSAPrivateKey privateKey = Cast.cast(keyFactory.generatePrivate(privateKeySpec));
            // The public exponent is not part of RSAPrivateKey, so it is read from the CRT spec;
            // keys without CRT components make getKeySpec throw.
            RSAPrivateCrtKeySpec keySpec = keyFactory.getKeySpec(privateKey, RSAPrivateCrtKeySpec.class);

            // The public key is rebuilt from the shared modulus n and the exponent e, for example
            // n with e = 65537.
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(privateKey.getModulus(), keySpec.getPublicExponent());

            return new KeyPair(keyFactory.generatePublic(publicKeySpec), privateKey);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }    
    }

    @Override
    public String toString() {
        // The provider is appended as it stands.
        return strings[1] + provider + '\'' + '}';
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();

        if (chars.length == 1) chars[0] ^= 0x2a;

        return chars;
    }

    /**
     * Positions 0 and 1 share the same mask value; each character is XORed with the mask for its
     * index modulo 5, and the result is interned.
     */
    private static String decode(char[] chars) {
        int mask = 42;


        for (int i = 0, len = chars.length; i < len; i++) {
            switch(i % 5) {
                case 0: mask = 0x56; break;
                case 1: mask = 0x56; break;
                case 2: mask = 0x57; break;
                case 3: mask = 0x77; break;
                default:
                    mask = 0x2a;
            }

            chars[i] ^= mask;
        }

        return new String(chars).intern();
    }

    /**
     * strings[0] is the KeyFactory algorithm name and strings[1] is the toString prefix; both are
     * set once at class initialisation.
     */
    private static final String[] strings = new String[] {
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

}
