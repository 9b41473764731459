package com.elrorio.inet.mft.subsystems.keys.gui;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

import java.util.Collection;

/**
 * The view of a public key's signatures.
 */
public interface SignatureView {
    void open(SignatureViewListener listener);

    void dispose();

    void showKey(PGPPublicKey key);

    void showSignatures(Collection<PGPSecretKeyRing> availableKeyRings, Collection<PGPSignature> signatures);
}
