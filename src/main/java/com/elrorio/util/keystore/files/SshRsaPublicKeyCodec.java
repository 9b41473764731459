/*
 * Converts RSA public keys to and from length-prefixed big-endian fields: a type name, the public
 * exponent, then the modulus. write casts the key to RSAPublicKey and emits those three fields.
 * read checks the type name, reads the exponent and modulus in the same order and builds the key
 * through a KeyFactory, from the configured provider when StringTools.isValidString accepts it.
 * Both methods must keep the same field order.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntByteArrayCodec;
import com.elrorio.util.io.primitive.IntStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

public class SshRsaPublicKeyCodec implements DataCodec<PublicKey>
{

    private final String provider;
    /**
     * By use: 0 is the expected type name, 1 is passed to IntStringCodec with it, 2 is the
     * KeyFactory algorithm, 3 starts toString, and 4 prefixes the unsupported-type message.
     */
    private static final String[] encodedStrings = {decryptString(toCharBuffer("")),
                                                    decryptString(toCharBuffer("")), decryptString(toCharBuffer("")), decryptString(toCharBuffer("")),
                                                    decryptString(toCharBuffer(""))};

    public SshRsaPublicKeyCodec(String provider)
    {
        this.provider = provider;
    }

    public void write(PublicKey key, OutputStream out) throws IOException
    {
        try {
            // Non-RSA keys fail this cast; the catch turns that into the method's exception.
            RSAPublicKey rsaKey = (RSAPublicKey) key;
            IntStringCodec.writeBigEndianValue(encodedStrings[0], encodedStrings[1], out);
            // Exponent precedes modulus in the stream; e.g. 65537 is 0x010001, so toByteArray
            // gives three bytes, 01 00 01, with no sign byte because the top bit is clear.
            IntByteArrayCodec.writeBigEndianValue(rsaKey.getPublicExponent().toByteArray(), out);
            IntByteArrayCodec.writeBigEndianValue(rsaKey.getModulus().toByteArray(), out);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public PublicKey read(InputStream in) throws IOException
    {
        try {
            // Rejecting a foreign type name here stops reading before any integer is consumed.
            assertSupported(IntStringCodec.readBigEndianValue(encodedStrings[1], in));
            BigInteger e = new BigInteger(IntByteArrayCodec.readBigEndianValue(in));
            BigInteger m = new BigInteger(IntByteArrayCodec.readBigEndianValue(in));
            // RSAPublicKeySpec takes the modulus first, so m and e are swapped relative to stream
            // order.
            final java.security.spec.RSAPublicKeySpec pubKeySpec = new java.security.spec.RSAPublicKeySpec(m, e);
            KeyFactory factory;
            if (StringTools.isValidString(provider)) {
                factory = KeyFactory.getInstance(encodedStrings[2], provider);
            } else {
                factory = KeyFactory.getInstance(encodedStrings[2]);
            }
            return factory.generatePublic(pubKeySpec);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    private void assertSupported(String type) throws IOException
    {
        // Case-sensitive equality with the one expected name; the received type is appended to the
        // error message.
        if (!type.equals(encodedStrings[0])) {
            throw new IOException(encodedStrings[4] + type);
        }
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder(encodedStrings[3]);
        sb.append(provider);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * A one-character literal is XORed once more with 0x2e; longer ones are left alone.
     */
    private static char[] toCharBuffer(String string)
    {
        char[] buffer = string.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 0x2e;
        }
        return buffer;
    }

    /**
     * XORs each char in place with the key for its position mod 5 (0x15, 0x34, 0x5d, 0x79, 0x2e),
     * e.g. position 9 uses 0x2e, and interns the result.
     */
    private static String decryptString(char[] buffer)
    {
        for (int i = 0, bufferLen = buffer.length; i < bufferLen; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x15;
                    break;
                case 1:
                    key = 0x34;
                    break;
                case 2:
                    key = 0x5d;
                    break;
                case 3:
                    key = 0x79;
                    break;
                default:
                    key = 0x2e;
            }
            buffer[i] = (char) (buffer[i] ^ key);
        }
        return new String(buffer).intern();
    }

}
