/*
 * Turns a decrypted key record into a DSA key pair specification. It opens the length-prefixed
 * payload inside the record's key bytes and reads multi-precision integers from it in a fixed
 * order. It then pairs them into public and private DSA specs. The base class parses and decrypts
 * the file before calling restoreKeyPair, and checks the file's algorithm name against
 * getAlgorithm.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/*
 *  DSAFormat
 *  com.elrorio.inet.ssh.util.keyreader.sshcom
 *
 */
public class DSAFormat extends SSHComFormat {

    /**
     * Returned by getAlgorithm and stored in each KeyPairSpec built here. The base class requires
     * the file's uppercased algorithm name to contain it.
     */
    private static final String algorithm = xorDecode(toXorChars(""));  // NON-NLS

    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        int check = SSHComFormat.counter;
        DataReader reader =
                new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        // The record's bytes hold one more length-prefixed string, so a second reader is opened
        // over just that inner payload.
        reader = new DataReader(new ByteArrayInputStream(reader.readStringAsByteArray()));
        // The first integer is read only to move past it; the DSA values follow.
        reader.readMpint();
        // Stored order is p, g, q, y, x, while the spec constructors take (y or x), p, q, g, so
        // the reads must keep this order.
        BigInteger p = reader.readMpint();
        BigInteger g = reader.readMpint();
        BigInteger q = reader.readMpint();
        BigInteger y = reader.readMpint();
        BigInteger x = reader.readMpint();
        KeyPairSpec spec = new KeyPairSpec(algorithm, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
        if (check != 0) {
            AbstractEvent.controlFlag = !AbstractEvent.controlFlag;
        }
        return spec;
    }

    // helpers that decode the XOR-obfuscated string constants
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 66);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 38 :
                    i % 5 == 1 ? 56 :
                            i % 5 == 2 ? 36 :
                                    i % 5 == 3 ? 107 : 66));
        }
        return new String(chars).intern();
    }
}
