/*
 * Extracts an RSA key pair from a decrypted OpenSSH key record for OpenSSHFormat, which does the
 * text parsing and decryption. The subclass provides the algorithm name matched in the markers and
 * reads the fields in their fixed order.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends OpenSSHFormat {

    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));

        // As in the DSA reader, each value is preceded by a tag byte that is discarded, and the
        // first length read covers the whole structure without being checked.
        reader.readByte();
        reader.readLength();
        reader.readByte();
        // The first integer is skipped; the next three are the modulus, the public exponent and
        // the private exponent.
        reader.readBigInteger();
        reader.readByte();
        BigInteger modulus = reader.readBigInteger();
        reader.readByte();
        BigInteger publicExponent = reader.readBigInteger();
        reader.readByte();
        BigInteger privateExponent = reader.readBigInteger();

        // Only the modulus and the two exponents are used: any later fields in the data are left
        // unread, and the private spec carries no CRT values.
        return new KeyPairSpec(algorithm, new RSAPublicKeySpec(modulus, publicExponent), new RSAPrivateKeySpec(modulus, privateExponent));
    }


    private static char[] toXorChars(String encode) {
        char[] chars = encode.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x5b;
        }

        return chars;
    }

    private static String decodeXor(char[] chars) {
        for (int i=0, l=chars.length; i<l; i++) {
            chars[i] ^= (char)(i % 5 == 0 ? 0x23 : i % 5 == 1 ? 0x25 : i % 5 == 2 ? 0x01 : i % 5 == 3 ? 0x5d : 0x5b);
        }
        return new String(chars).intern();
    }


    private static final String algorithm = decodeXor(toXorChars(""));
}
