/*
 * Turns a decrypted key record into an RSA key pair specification. It opens the length-prefixed
 * payload inside the record's key bytes and reads three multi-precision integers. It then pairs
 * them into public and private RSA specs. The base class parses and decrypts the file before
 * calling restoreKeyPair, and checks the file's algorithm name against getAlgorithm.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/*
 *  RSAFormat
 *  com.elrorio.inet.ssh.util.keyreader.sshcom
 *
 */
public class RSAFormat extends SSHComFormat {
    /**
     * Returned by getAlgorithm and stored in each KeyPairSpec. The base class looks for it in the
     * uppercased algorithm name read from the file.
     */
    private static final String algorithm = xorDecode(toXorChars("")); // NON-NLS

    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        int check = SSHComFormat.counter;
        DataReader reader =
                new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        // The record's bytes hold one length-prefixed string, and the integers are read from
        // inside it.
        reader = new DataReader(new ByteArrayInputStream(reader.readStringAsByteArray()));
        // Stored order is e, d, n. The public spec takes (n, e) and the private spec (n, d), so
        // only the modulus is shared.
        BigInteger e = reader.readMpint();
        BigInteger d = reader.readMpint();
        BigInteger n = reader.readMpint();
        KeyPairSpec spec = new KeyPairSpec(algorithm, new RSAPublicKeySpec(n, e), new RSAPrivateKeySpec(n, d));
        if (AbstractEvent.controlFlag) {
            check++;
            SSHComFormat.counter = check;
        }
        return spec;
    }

    // helpers that decode the XOR-obfuscated string constants
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 34);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 3 :
                    i % 5 == 1 ? 1 :
                            i % 5 == 2 ? 121 :
                                    i % 5 == 3 ? 102 : 34));
        }
        return new String(chars).intern();
    }
}
