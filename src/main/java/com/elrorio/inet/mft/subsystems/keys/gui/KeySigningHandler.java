package com.elrorio.inet.mft.subsystems.keys.gui;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

import java.util.Collection;

/**
 * Shows the signatures of a public key, naming the signers found among the secret key rings.
 */
public interface KeySigningHandler {
    /**
     * The listener is told once the user closes the signatures view.
     */
    void sign(KeyManagerListener listener, PGPPublicKey publicKey, Collection<PGPSecretKeyRing> secretKeyRings);
}
