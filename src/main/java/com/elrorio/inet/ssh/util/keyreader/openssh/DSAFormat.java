/*
 * Reads the DSA parameters out of a decrypted OpenSSH key record and pairs them into public and
 * private key specs. OpenSSHFormat handles markers, headers and decryption, then calls
 * restoreKeyPair with the raw data; this subclass supplies the algorithm name matched in the
 * markers and the field order.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends OpenSSHFormat {

    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        // Fields are read strictly in sequence. Each value is preceded by a one-byte tag that is
        // read and discarded, and the first length read covers the whole structure without being
        // checked.
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));

        reader.readByte();
        reader.readLength();
        reader.readByte();
        // The first integer is read only to step past it.
        reader.readBigInteger();
        reader.readByte();
        BigInteger p = reader.readBigInteger();
        reader.readByte();
        BigInteger q = reader.readBigInteger();
        reader.readByte();
        BigInteger g = reader.readBigInteger();
        reader.readByte();
        BigInteger y = reader.readBigInteger();
        reader.readByte();
        BigInteger x = reader.readBigInteger();

        // p, q and g go into both specs; y is the public value and x the private one.
        return new KeyPairSpec(algorithm, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
    }


    private static char[] toXorChars(String encode) {
        char[] chars = encode.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x02;
        }

        return chars;
    }

    private static String decodeXor(char[] chars) {
        for (int i=0, l=chars.length; i<l; i++) {
            chars[i] ^= (char)(i % 5 == 0 ? 0x69 : i % 5 == 1 ? 0x7a : i % 5 == 2 ? 0x65 : i % 5 == 3 ? 0x22 : 0x02);
        }
        return new String(chars).intern();
    }


    private static final String algorithm = decodeXor(toXorChars(""));
}
