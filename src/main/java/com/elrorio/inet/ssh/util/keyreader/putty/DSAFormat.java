/*
 * Reads PuTTY-style DSA key data. The public blob yields an algorithm id followed by p, q, g and
 * y, and the private blob yields x, which is paired with the public p, q and g to make the private
 * spec. PuttyFormat parses the text and decrypts it, then calls restoreKeyPair with the decoded
 * Record and uses getSshAlgorithm for its header check. The public blob must be parsed first
 * because the private spec is built from its values.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends PuttyFormat
{
    private static final String keyPairAlgorithm = xorDecode(seedChars(""));
    private static final String sshAlgorithm = xorDecode(seedChars(""));
    private static final String errorMessage = xorDecode(seedChars(""));

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException
    {
        DSAPublicKeySpec dsaPublicKeySpec = restorePublicKeySpec(record.getPublicKeyData());
        DSAPrivateKeySpec dsaPrivateKeySpec = restorePrivateKeySpec(record.getPrivateKeyData(), dsaPublicKeySpec);
        return new KeyPairSpec(keyPairAlgorithm, dsaPublicKeySpec, dsaPrivateKeySpec);
    }

    @Override
    protected String getSshAlgorithm()
    {
        return sshAlgorithm;
    }

    /**
     * Fields are read in the fixed order string, p, q, g, y. A leading string that doesn't match
     * sshAlgorithm (ignoring case) fails the Assert before any number is read. DSAPublicKeySpec
     * takes y first, ahead of p, q and g.
     */
    protected DSAPublicKeySpec restorePublicKeySpec(byte[] keyPairData) throws IOException
    {
        DataReader dataReader = new DataReader(new ByteArrayInputStream(keyPairData));

        String sshId = dataReader.readString();
        Assert.isTrue(sshAlgorithm.equalsIgnoreCase(sshId), errorMessage);
        BigInteger p = dataReader.readMpint();
        BigInteger q = dataReader.readMpint();
        BigInteger g = dataReader.readMpint();
        BigInteger y = dataReader.readMpint();

        return new DSAPublicKeySpec(y, p, q, g);
    }

    /**
     * Only the first mpint of the private blob is read, and any bytes after it are ignored; the
     * domain parameters come from the public spec.
     */
    protected DSAPrivateKeySpec restorePrivateKeySpec(byte[] keyPairData, DSAPublicKeySpec dsaPublicKeySpec) throws IOException
    {
        DataReader dataReader = new DataReader(new ByteArrayInputStream(keyPairData));

        BigInteger x = dataReader.readMpint();

        return new DSAPrivateKeySpec(x, dsaPublicKeySpec.getP(), dsaPublicKeySpec.getQ(), dsaPublicKeySpec.getG());
    }

    /**
     * Flips the only char of a one-char input with a fixed mask; empty and longer inputs are
     * returned as they are.
     */
    private static char[] seedChars(String arg0)
    {
        char[] chars = arg0.toCharArray();
            if(chars.length == 1) {
                chars[0] = (char)(chars[0] ^ 0x38);
            }
            return chars;
    }

    /**
     * XORs each char in place with a mask chosen by index mod 5 and returns the interned result.
     */
    private static String xorDecode(char[] arg0)
    {
        for (int i = 0, l = arg0.length; i < l; i++) {
            arg0[i] = (char)(arg0[i] ^ ((i % 5 == 0) ? 0x56 : (i % 5 == 1) ? 0xe : (i % 5 == 2) ? 0x7 : (i % 5 == 3) ? 0x7 : 0x38));
        }
        return new String(arg0).intern();
    }
}
