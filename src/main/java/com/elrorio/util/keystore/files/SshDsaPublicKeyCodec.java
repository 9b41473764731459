/*
 * Converts DSA public keys to and from a sequence of length-prefixed big-endian fields: a type
 * name, then p, q, g and y. write casts the key to DSAPublicKey and emits the fields in that
 * order. read rejects any other type name, rebuilds the four integers and asks a KeyFactory for
 * the key, using the configured provider when StringTools.isValidString accepts it. The field
 * order is shared by both methods, so changing one side breaks round trips.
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
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

public class SshDsaPublicKeyCodec implements DataCodec<PublicKey>
{
    /**
     * Optional provider name; read uses it only when StringTools.isValidString accepts it and
     * otherwise uses the default KeyFactory lookup.
     */
    private final String provider;
    /**
     * By use: 0 is the expected type name, 1 prefixes the unsupported-type message, 2 is passed to
     * IntStringCodec with the type name, 3 is the KeyFactory algorithm, and 4 starts toString.
     */
    private static final String[] encodedStrings = {decryptString(toCharBuffer("")),
                                                    decryptString(toCharBuffer("")), decryptString(toCharBuffer("")),
                                                    decryptString(toCharBuffer("")),
                                                    decryptString(toCharBuffer("")),};

    public SshDsaPublicKeyCodec(String provider)
    {
        this.provider = provider;
    }

    public void write(PublicKey key, OutputStream out) throws IOException
    {
        try {
            // A key that is not a DSAPublicKey fails this cast, and the catch below converts the
            // ClassCastException like any other failure.
            DSAPublicKey dsaKey = (DSAPublicKey) key;
            DSAParams params = dsaKey.getParams();
            IntStringCodec.writeBigEndianValue(encodedStrings[0], encodedStrings[2], out);
            // BigInteger.toByteArray is two's complement, so a value with its top bit set gains a
            // leading zero byte, e.g. 255 is written as 00 FF, and new BigInteger in read gets 255
            // back.
            IntByteArrayCodec.writeBigEndianValue(params.getP().toByteArray(), out);
            IntByteArrayCodec.writeBigEndianValue(params.getQ().toByteArray(), out);
            IntByteArrayCodec.writeBigEndianValue(params.getG().toByteArray(), out);
            IntByteArrayCodec.writeBigEndianValue(dsaKey.getY().toByteArray(), out);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public PublicKey read(InputStream in) throws IOException
    {
        try {
            // The type is checked before any integer is read, so data for another key type fails
            // at once.
            assertSupported(IntStringCodec.readBigEndianValue(encodedStrings[2], in));
            BigInteger p = new BigInteger(IntByteArrayCodec.readBigEndianValue(in));
            BigInteger q = new BigInteger(IntByteArrayCodec.readBigEndianValue(in));
            BigInteger g = new BigInteger(IntByteArrayCodec.readBigEndianValue(in));
            BigInteger y = new BigInteger(IntByteArrayCodec.readBigEndianValue(in));
            // DSAPublicKeySpec takes y first, then p, q and g, unlike the stream order p, q, g, y.
            DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory factory;
            if (StringTools.isValidString(provider)) {
                factory = KeyFactory.getInstance(encodedStrings[3], provider);
            } else {
                factory = KeyFactory.getInstance(encodedStrings[3]);
            }
            return factory.generatePublic(spec);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    private void assertSupported(String type) throws IOException
    {
        // Exact, case-sensitive match against the single expected type name; the mismatched type
        // is appended to the message.
        if (!type.equals(encodedStrings[0])) {
            throw new IOException(encodedStrings[1] + type);
        }
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString()
    {
        // Renders as the prefix constant, the provider, a quote and a closing brace.
        final StringBuilder sb = new StringBuilder(encodedStrings[4]);
        sb.append(provider);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Only a one-character literal gets this extra XOR with 0x14.
     */
    private static char[] toCharBuffer(String string)
    {
        char[] buffer = string.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 0x14;
        }
        return buffer;
    }

    /**
     * Each char is XORed with the key for its position mod 5 (0x24, 0x4e, 0x31, 0x55, 0x14), e.g.
     * position 8 uses 0x55, and the string is interned.
     */
    private static String decryptString(char[] buffer)
    {
        for (int i = 0, bufferLen = buffer.length; i < bufferLen; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x24;
                    break;
                case 1:
                    key = 0x4e;
                    break;
                case 2:
                    key = 0x31;
                    break;
                case 3:
                    key = 0x55;
                    break;
                default:
                    key = 0x14;
            }
            buffer[i] = (char) (buffer[i] ^ key);
        }
        return new String(buffer).intern();
    }
}
