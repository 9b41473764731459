package com.elrorio.inet.mft.subsystems.keys.gui;

import org.bouncycastle.openpgp.PGPPublicKeyRing;

/**
 * Gets the outcome of a key signing: the signed public key ring, or none when the signing is given up.
 */
public interface KeySelectionListener {
    /**
     * Called with the ring rebuilt from the signed public key.
     */
    void onRingReceived(KeyDecryptionHandler handler, PGPPublicKeyRing keyRing);

    /**
     * Called when no signed ring results, after a cancel or when there were no secret rings.
     */
    void onRingSelected(KeyDecryptionHandler handler);
}
