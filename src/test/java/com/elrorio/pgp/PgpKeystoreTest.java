package com.elrorio.pgp;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.junit.Test;

import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PgpKeystoreTest {

    @Test
    public void keysAreFoundInAGeneratedSecretKeyRing() throws Exception {
        // Registers the "BC" provider used below; adding it again in the same JVM leaves the list
        // unchanged.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "BC");
        // A 1024-bit key keeps generation fast.
        generator.initialize(1024);
        // An RSA_GENERAL key serves both encryption and signing, so one key id answers all three
        // lookups.
        PGPKeyPair keyPair = new PGPKeyPair(PGPPublicKey.RSA_GENERAL, generator.generateKeyPair(), new Date(), "BC");
        PGPSecretKeyRing ring = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, keyPair, "alice@example.org",
            PGPEncryptedData.CAST5, "pw".toCharArray(), true, null, null, new SecureRandom(), "BC").generateSecretKeyRing();

        PgpKeystore keystore = new PgpKeystore();
        keystore.add("alice", ring);
        long keyId = keyPair.getKeyID();
        assertEquals(keyId, keystore.findPublicKey("alice").getPublicKey().getKeyID());
        assertEquals(keyId, keystore.findEncryptionKey("alice").getKeyID());
        assertEquals(keyId, keystore.findSigningKey("alice").getKeyID());
        // An unknown name yields null, not an exception.
        assertNull(keystore.findPublicKey("bob"));
        assertNull(keystore.findEncryptionKey("bob"));
    }
}
