/*
 * Builds a PGP secret key ring whose primary key comes from generateKeyPair, using the algorithm
 * in strings[0] at the requested size, and whose subkey comes from the inherited createSubKeyPair.
 * Both keys share one creation date and the provider in strings[1], and the ring is locked with
 * the static passphrase from PgpKeyFactory. Instances are made by PgpKeyFactory.forAlgorithm
 * through the marker constructor.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

class ElGamalPgpKeyFactory extends PgpKeyFactory
{

    private static final String[] strings = {
        decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    private ElGamalPgpKeyFactory()
    {
    }

    @Override
    public PGPSecretKeyRing generateSecretKeyRing(int keySize, String userId)
        throws Exception
    {
        // One date is taken here so that the primary key and the subkey carry the same creation
        // time.
        Date dt = new Date();
        String provider = strings[1];
        KeyPair pair = generateKeyPair(strings[0], null, keySize);
        PGPKeyPair egKp = new PGPKeyPair(17, pair, dt, provider);
        SecureRandom sr = new SecureRandom();
        // The generator signs userId with the primary key and protects the ring with the
        // passphrase shared by both factories.
        PGPKeyRingGenerator signatureKeyRingGenerator = new PGPKeyRingGenerator(19, egKp, userId, 4, passphrase, true, null, null, sr, provider);
        PGPKeyPair egSubKeyPair = createSubKeyPair(dt, provider);
        // The subkey must be added before generateSecretKeyRing so that the returned ring holds
        // both keys.
        signatureKeyRingGenerator.addSubKey(egSubKeyPair);
        return signatureKeyRingGenerator.generateSecretKeyRing();
    }

    /**
     * Reached from forAlgorithm, which passes null; the marker value is ignored.
     */
    ElGamalPgpKeyFactory(KeyFactoryMarker _marker)
    {
        this();
    }

    /**
     * Returns the string's characters; a one-character input is also XORed with a fixed value
     * before decodeString runs.
     */
    private static char[] decodeChars(String s)
    {
        char rv1[] = s.toCharArray();
        if(rv1.length == 1)
            rv1[0] ^= 0x48;
        return rv1;
    }

    /**
     * XORs each character in place with a key picked by its position modulo 5, so the input array
     * is changed, then returns the interned result.
     */
    private static String decodeString(char rv1[])
    {
        int l = rv1.length;
        char rv2[] = rv1;
        for(int i = 0; l > i; i++)
        {
            rv2[i] = (char)(rv2[i] ^ (i % 5 == 0 ? 35 : i % 5 == 1 ? 65 : i % 5 == 2 ? 124 : i % 5 == 3 ? 44 : 72));
            l = l;
        }

        return (new String(rv2)).intern();
    }
}
