/*
 * Builds a PGP secret key ring from two key pairs generated separately with the same algorithm
 * (strings[1]) and size. One is the primary key and the other is the subkey, so this factory does
 * not use createSubKeyPair. Both keys share one creation date, the provider in strings[0] and the
 * inherited passphrase.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

class RsaPgpKeyFactory extends PgpKeyFactory
{

    private static final String[] strings = {
        decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    private RsaPgpKeyFactory()
    {
    }

    @Override
    public PGPSecretKeyRing generateSecretKeyRing(int keySize, String userId)
        throws Exception
    {
        // A single timestamp gives the primary key and the subkey the same creation time.
        Date dt = new Date();
        String provider = strings[0];
        KeyPair pair1 = generateKeyPair(strings[1], null, keySize);
        PGPKeyPair rsaKp1 = new PGPKeyPair(3, pair1, dt, provider);
        SecureRandom sr = new SecureRandom();
        // Signs userId with the first key pair and protects the ring with the shared static
        // passphrase.
        PGPKeyRingGenerator signatureKeyRingGenerator = new PGPKeyRingGenerator(16, rsaKp1, userId, 4, passphrase, true, null, null, sr, provider);
        // A second, independent key pair is generated for the subkey, so each ring costs two key
        // generations of keySize.
        KeyPair pair2 = generateKeyPair(strings[1], null, keySize);
        PGPKeyPair rsaKp2 = new PGPKeyPair(2, pair2, dt, provider);
        signatureKeyRingGenerator.addSubKey(rsaKp2);
        return signatureKeyRingGenerator.generateSecretKeyRing();
    }

    /**
     * Called by forAlgorithm with null; the marker value is not read.
     */
    RsaPgpKeyFactory(KeyFactoryMarker _marker)
    {
        this();
    }

    /**
     * Returns the characters; a single-character input is XORed with a fixed value first.
     */
    private static char[] decodeChars(String s)
    {
        char rv1[] = s.toCharArray();
        if(rv1.length == 1)
            rv1[0] ^= 0x5c;
        return rv1;
    }

    /**
     * XORs each character in place with a key picked by position modulo 5 and interns the result.
     */
    private static String decodeString(char rv1[])
    {
        int l = rv1.length;
        char rv2[] = rv1;
        for(int i = 0; l > i; i++)
        {
            rv2[i] = (char)(rv2[i] ^ (i % 5 == 0 ? 120 : i % 5 == 1 ? 6 : i % 5 == 2 ? 23 : i % 5 == 3 ? 6 : 92));
            l = l;
        }

        return (new String(rv2)).intern();
    }
}
