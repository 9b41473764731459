/*
 * Decodes an X.509-encoded public key from a stream with a KeyFactory for the configured
 * algorithm, taken from the named provider when one is valid. The whole stream is read first. Any
 * failure is rethrown as an IOException.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class JCEPublicKeyReader implements DataReader<PublicKey> {

    private final String type;
    private final String provider;

    public JCEPublicKeyReader(String type, String provider) {
        // The algorithm name is required. A null provider means the default KeyFactory lookup.
        Assert.notNull(type);

        this.type = type;
        this.provider = provider;
    }

    public PublicKey read(InputStream input) throws IOException {
        try {
            // The buffer is sized by input.available(), so the stream must report its full
            // remaining length.
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(IOTools.read(new byte[input.available()], input));
            KeyFactory keyFactory;

            // Without a valid provider name, the first installed provider that supports the
            // algorithm is used.
            if (StringTools.isValidString(provider)) keyFactory = KeyFactory.getInstance(type, provider);
            else keyFactory = KeyFactory.getInstance(type);

            // An encoding that does not match the algorithm fails here and is rethrown as an
            // IOException.
            return keyFactory.generatePublic(publicKeySpec);
        } catch(Exception e) {
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append(strings[1]).append(type).append('\'');
        // An unset provider prints as "null".
        sb.append(strings[0]).append(provider).append('\'');
        sb.append('}');
        
        return sb.toString();
        
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();

        if (chars.length == 1) chars[0] ^= 0x03;

        return chars;
    }

    /**
     * Characters are XORed with a mask that cycles through five values by index, and the result is
     * interned.
     */
    private static String decode(char[] chars) {
        int mask = 3;


        for (int i = 0, len = chars.length; i < len; i++) {
            switch(i % 5) {
                case 0: mask = 0x7f; break;
                case 1: mask = 0x79; break;
                case 2: mask = 0x39; break;
                case 3: mask = 0x2e; break;
                default:
                    mask = 0x03;
            }

            chars[i] ^= mask;
        }

        return new String(chars).intern();
    }

    private static final String[] strings = new String[] {
            decode(toXorChars("")),
            decode(toXorChars("")),
    };

}
