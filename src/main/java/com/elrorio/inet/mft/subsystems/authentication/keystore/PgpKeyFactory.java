/*
 * Picks the RSA or ElGamal PGP key ring factory by a case-insensitive algorithm name and holds the
 * helpers both subclasses use. Subclasses call generateKeyPair for their keys. The ElGamal factory
 * also calls createSubKeyPair, which builds a key pair from a fixed prime and generator stored as
 * hex strings. The static passphrase is set once in the static block and read by every subclass
 * when it builds a ring.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;

import org.bouncycastle.jce.spec.ElGamalParameterSpec;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public abstract class PgpKeyFactory
{

    /**
     * Read by subclasses as the protection passphrase for every generated ring, so all rings share
     * it.
     */
    static final char[] passphrase;
    public static int counter;
    private static final String[] strings = (new String[] {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    });

    static {
        passphrase = decodeString(decodeChars("")).toCharArray();
    }

    PgpKeyFactory()
    {
    }

    /**
     * Tests strings[3] first, then strings[4]; any other name throws IllegalArgumentException with
     * strings[5] put before the name, and a null name throws NullPointerException from
     * equalsIgnoreCase.
     */
    public static PgpKeyFactory forAlgorithm(String algorithm)
    {
        if(algorithm.equalsIgnoreCase(strings[3]))
            return new RsaPgpKeyFactory(null);
        if(algorithm.equalsIgnoreCase(strings[4]))
            return new ElGamalPgpKeyFactory(null);
        else
            throw new IllegalArgumentException(strings[5] + algorithm);
    }

    public abstract PGPSecretKeyRing generateSecretKeyRing(int i, String s)
        throws Exception;

    /**
     * Parses strings[2] as the generator and strings[0] as the prime in base 16, where a non-hex
     * value throws NumberFormatException, and passes size 0 so only the parameter spec sets up the
     * generator.
     */
    protected PGPKeyPair createSubKeyPair(Date date, String provider)
        throws Exception
    {
        BigInteger generator = new BigInteger(strings[2], 16);
        BigInteger primeField = new BigInteger(strings[0], 16);
        ElGamalParameterSpec egs = new ElGamalParameterSpec(primeField, generator);
        KeyPair pair = generateKeyPair(strings[1], egs, 0);
        return new PGPKeyPair(16, pair, date, provider);
    }

    protected KeyPair generateKeyPair(String algorithm, AlgorithmParameterSpec spec, int keySize)
        throws Exception
    {
        // strings[6] names the JCA provider; getInstance throws if that provider or the algorithm
        // is not available.
        KeyPairGenerator gen = KeyPairGenerator.getInstance(algorithm, strings[6]);
        // If a spec and a nonzero size are both given, initialize runs twice and the size call
        // runs last.
        if(spec != null)
            gen.initialize(spec);
        // Size 0 skips size setup, so with a null spec the provider defaults decide the key size.
        if(keySize != 0)
            gen.initialize(keySize);
        return gen.generateKeyPair();
    }

    /**
     * Returns the string's characters; a one-character input is also XORed with a fixed value
     * first.
     */
    private static char[] decodeChars(String s)
    {
        char rv1[] = s.toCharArray();
        if(rv1.length == 1)
            rv1[0] ^= 0x25;
        return rv1;
    }

    /**
     * XORs each character in place with a key chosen by position modulo 5 and returns the interned
     * string.
     */
    private static String decodeString(char rv1[])
    {
        int l = rv1.length;
        char rv2[] = rv1;
        for(int i = 0; l > i; i++)
        {
            rv2[i] = (char)(rv2[i] ^ (i % 5 == 0 ? 14 : i % 5 == 1 ? 51 : i % 5 == 2 ? 92 : i % 5 == 3 ? 17 : 37));
            l = l;
        }

        return (new String(rv2)).intern();
    }
}
