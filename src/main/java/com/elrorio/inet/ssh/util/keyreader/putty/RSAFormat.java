/*
 * Reads PuTTY-style RSA key data. The public blob holds an algorithm id, the exponent and the
 * modulus, and the private blob holds d, p, q and iqmp. PuttyFormat handles the text and
 * decryption, then calls restoreKeyPair with the decoded Record. The private spec is built from
 * the public modulus and d, so the public blob is parsed first.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends PuttyFormat
{
    private static final String keyPairAlgorithm = xorDecode(seedChars(""));
    private static final String sshAlgorithm = xorDecode(seedChars(""));
    private static final String errorMessage = xorDecode(seedChars(""));

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException
    {
        RSAPublicKeySpec rsaPublicKeySpec = parsePublicKeySpec(record.getPublicKeyData());
        RSAPrivateKeySpec rsaPrivateKeySpec = parsePrivateKeySpec(record.getPrivateKeyData(), rsaPublicKeySpec);
        return new KeyPairSpec(keyPairAlgorithm, rsaPublicKeySpec, rsaPrivateKeySpec);
    }

    @Override
    protected String getSshAlgorithm()
    {
        return sshAlgorithm;
    }

    /**
     * Fields come as id, exponent, modulus, but RSAPublicKeySpec takes the modulus first, so the
     * arguments are swapped here. An id that doesn't match sshAlgorithm, ignoring case, fails
     * before any number is read.
     */
    private RSAPublicKeySpec parsePublicKeySpec(byte[] publicKeyData) throws IOException
    {
        DataReader dataReader = new DataReader(new ByteArrayInputStream(publicKeyData));

        String id = dataReader.readString();
        Assert.isTrue(sshAlgorithm.equalsIgnoreCase(id), errorMessage);
        BigInteger exponent = dataReader.readMpint();
        BigInteger modulus = dataReader.readMpint();
        return new RSAPublicKeySpec(modulus, exponent);
    }

    /**
     * All four mpints must be present or readMpint throws, even though only d reaches the returned
     * spec, which is paired with the modulus from the public spec.
     */
    private RSAPrivateKeySpec parsePrivateKeySpec(byte[] privateKeyData, RSAPublicKeySpec rsaPublicKeySpec) throws IOException
    {
        DataReader dataReader = new DataReader(new ByteArrayInputStream(privateKeyData));
        BigInteger d = dataReader.readMpint();
        BigInteger p = dataReader.readMpint();
        BigInteger q = dataReader.readMpint();
        BigInteger iqmp = dataReader.readMpint();

        BigInteger exp1 = d.mod(p.subtract(BigInteger.ONE));
        byte dmp1[] = exp1.toByteArray();

        BigInteger exp2 = d.mod(q.subtract(BigInteger.ONE));
        byte dmq1[] = exp2.toByteArray();

        return new RSAPrivateKeySpec(rsaPublicKeySpec.getModulus(), d);
    }

    /**
     * Flips the only char of a one-char input with a fixed mask; other inputs pass through
     * unchanged.
     */
    private static char[] seedChars(String arg0)
    {
        char[] chars = arg0.toCharArray();
            if(chars.length == 1) {
                chars[0] = (char)(chars[0] ^ 0x24);
            }
            return chars;
    }

    /**
     * XORs each char in place with a mask chosen by index mod 5 and returns the interned result.
     */
    private static String xorDecode(char[] arg0)
    {
        for (int i = 0, l = arg0.length; i < l; i++) {
            arg0[i] = (char)(arg0[i] ^ ((i % 5 == 0) ? 0x47 : (i % 5 == 1) ? 0x4e : (i % 5 == 2) ? 0x30 : (i % 5 == 3) ? 0xa : 0x24));
        }
        return new String(arg0).intern();
    }
}
