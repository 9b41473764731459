package com.elrorio.inet.mft.subsystems.keys.gui;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

import java.util.Collection;

/**
 * Signs a public key with one of the secret key rings, which the user chooses; the listener gets the signed ring.
 */
public interface KeyDecryptionHandler {
    /**
     * The outcome is delivered to the listener; the method itself returns nothing.
     */
    void decrypt(KeySelectionListener listener, PGPPublicKey publicKey, Collection<PGPSecretKeyRing> secretKeyRings, char[] passphrase);
}
