package com.elrorio.inet.mft.subsystems.keys.gui;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

import java.util.Collection;

/**
 * The view that asks which of the secret key rings signs a public key.
 */
public interface KeyRingDialogListener {
    /**
     * Puts the public key that is to be signed on screen.
     */
    void showPublicKey(PGPPublicKey publicKey);

    void showSecretKeyRings(Collection<PGPSecretKeyRing> keyRings);

    /**
     * Shows the dialog. Its sign and cancel buttons report to the given listener.
     */
    void open(KeySigningDialogListener listener);

    PGPSecretKeyRing getSelectedKeyRing();

    void dispose();
}
