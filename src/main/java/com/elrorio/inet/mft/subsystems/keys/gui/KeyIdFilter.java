package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.util.functor.UnaryPredicate;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

import java.util.Iterator;

/**
 * Matches the secret key rings that hold a key of the given id.
 */
class KeyIdFilter extends UnaryPredicate<PGPSecretKeyRing> {
    private final long keyId;

    KeyIdFilter(long keyId) {
        this.keyId = keyId;
    }

    @Override
    public boolean evaluate(PGPSecretKeyRing keyRing) {
        // Every secret key in the ring is checked, so a match on any of them counts. An empty ring
        // gives false.
        for (Iterator<?> it = keyRing.getSecretKeys(); it.hasNext(); ) {
            if (((PGPSecretKey) it.next()).getKeyID() == keyId) {
                return true;
            }
        }
        return false;
    }
}
