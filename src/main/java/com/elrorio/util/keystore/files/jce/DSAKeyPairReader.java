/*
 * Reads a PKCS#8-encoded DSA private key from a stream and rebuilds the matching public key,
 * returning both as a KeyPair. The whole stream is read into a byte array. A KeyFactory is taken
 * from the named provider when one is set, or from the default lookup otherwise. The private key
 * is decoded, and the public value is recomputed from the key's own domain parameters. Any failure
 * inside the try block is rethrown as an IOException through IOTools.ioException.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Cast;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

public class DSAKeyPairReader implements DataReader<KeyPair> {

    /**
     * Provider name for the KeyFactory lookup; JCE.pkcs8File passes null here, so that path uses
     * the default lookup.
     */
    private final String provider;

    public DSAKeyPairReader(String provider) {
        this.provider = provider;
    }

    public KeyPair read(InputStream input) throws IOException {
        // The buffer size comes from input.available(), so this relies on the stream reporting all
        // of its remaining bytes at this moment.
        byte[] bytes = IOTools.read(new byte[input.available()], input);

        try {
            PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(bytes);
            KeyFactory keyFactory;

            // A provider rejected by StringTools.isValidString falls back to
            // KeyFactory.getInstance with the algorithm name alone.
            if (StringTools.isValidString(provider)) {
                keyFactory = KeyFactory.getInstance(strings[1], provider);
            } else {
                keyFactory = KeyFactory.getInstance(strings[1]);
            }

            // The DSA-specific type is needed because the next steps read the domain parameters
            // and the private value x from it.
            DSAPrivateKey privateKey = Cast.cast(keyFactory.generatePrivate(privateKeySpec));
            DSAParams dsaParams = privateKey.getParams();
            // Public value y = g^x mod p
            BigInteger y = dsaParams.getG().modPow(privateKey.getX(), dsaParams.getP());
            // p, q and g are copied from the private key, so both halves of the returned pair
            // share the same domain parameters.
            DSAPublicKeySpec publicKeySpec = new DSAPublicKeySpec(y, dsaParams.getP(), dsaParams.getQ(), dsaParams.getG());

            return new KeyPair(keyFactory.generatePublic(publicKeySpec), privateKey);
        } catch (Exception e) {
            // Catching Exception covers runtime exceptions as well as checked ones, so callers
            // only have IOException to handle.
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        // The provider is appended as it stands and prints as "null" when unset.
        return strings[0] + provider + '\'' + '}';
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();

        // Only a one-character input gets this extra XOR; longer inputs are returned unchanged.
        if (chars.length == 1) chars[0] ^= 0x56;

        return chars;
    }

    /**
     * Each character is XORed with a mask chosen by its index modulo 5, and the result is
     * interned. The starting mask value is always overwritten before use.
     */
    private static String decode(char[] chars) {
        int mask = 86;


        for (int i = 0, len = chars.length; i < len; i++) {
            switch(i % 5) {
                case 0: mask = 0x04; break;
                case 1: mask = 0x21; break;
                case 2: mask = 0x07; break;
                case 3: mask = 0x18; break;
                default:
                    mask = 0x56;
            }

            chars[i] ^= mask;
        }

        return new String(chars).intern();
    }

    /**
     * Built once when the class initialises: strings[1] is the KeyFactory algorithm name and
     * strings[0] is the toString prefix.
     */
    private static final String[] strings = new String[] {
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

}
