package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.util.Assert;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the signatures of a public key in a signature view, and tells the listener when the view closes.
 */
public class KeysModelAdapter implements KeySigningHandler, SignatureViewListener {
    /**
     * Assert.notNull is checked only on the listener in sign. A null publicKey throws when its
     * signatures are read.
     */
    private final SignatureView view;
    private KeyManagerListener listener;

    public KeysModelAdapter(SignatureView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void sign(KeyManagerListener listener, PGPPublicKey publicKey, Collection<PGPSecretKeyRing> secretKeyRings) {
        Assert.notNull(listener);
        this.listener = listener;
        List<PGPSignature> signatures = new ArrayList<PGPSignature>();
        // The signatures are copied into a list because the view takes a Collection and the key
        // gives an Iterator.
        for (Iterator<?> it = publicKey.getSignatures(); it.hasNext(); ) {
            signatures.add((PGPSignature) it.next());
        }
        view.showKey(publicKey);
        view.showSignatures(secretKeyRings, signatures);
        view.open(this);
    }

    /**
     * The view is disposed before the listener hears, so the listener never sees it open.
     */
    public void onClosed(SignatureView view) {
        view.dispose();
        listener.onSignerSet(this);
    }
}
