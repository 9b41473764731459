package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.pgp.PgpFactory;
import com.elrorio.util.gui.error.ErrorPresenter;
import com.elrorio.util.gui.error.ExceptionPresenter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The key manager's signing of a public key with a chosen secret key ring (PgpKeyManagerPanel hands it the
 * selected key and the secret rings, through KeyDecryptionHandler.decrypt).
 */
public class KeySigningPresenterTest {
    /**
     * Every callback is recorded in order. Tests compare the whole list, so an extra or reordered
     * callback fails them.
     */
    private final List<Object> told = new ArrayList<Object>();

    private final KeySelectionListener listener = new KeySelectionListener() {
        public void onRingReceived(KeyDecryptionHandler handler, PGPPublicKeyRing keyRing) { told.add(keyRing); }
        public void onRingSelected(KeyDecryptionHandler handler) { told.add("cancelled"); }
    };

    /** The key ring dialog: shows the rings, the user picks the first one. */
    private class RingView implements KeyRingDialogListener {
        PGPPublicKey shown;
        List<PGPSecretKeyRing> rings;
        boolean open;

        public void showPublicKey(PGPPublicKey publicKey) { shown = publicKey; }
        public void showSecretKeyRings(Collection<PGPSecretKeyRing> keyRings) { rings = new ArrayList<PGPSecretKeyRing>(keyRings); }
        public void open(KeySigningDialogListener l) { open = true; }
        /**
         * This always picks the first ring. It throws if no rings were shown (null list) or the
         * list is empty.
         */
        public PGPSecretKeyRing getSelectedKeyRing() { return rings.get(0); }
        public void dispose() { open = false; }
    }

    private final ErrorPresenter errors = new ErrorPresenter() {
        // The error presenter completes at once. That is what lets the presenter go on to tell the
        // listener "cancelled" right after the message.
        public void show(Listener l) { told.add("no secret keys"); l.onCompleted(this); }
    };
    private final ExceptionPresenter exceptions = new ExceptionPresenter() {
        public void show(Listener l, Throwable error) { told.add(error); }
    };
    /**
     * Every call on this factory throws, so the paths under test never reach it.
     */
    private final PgpFactory pgp = (PgpFactory) Proxy.newProxyInstance(PgpFactory.class.getClassLoader(),
            new Class[]{PgpFactory.class}, (proxy, method, args) -> { throw new UnsupportedOperationException(); });

    private static PGPSecretKeyRing secretRing(String userId) throws Exception {
        // Security.addProvider returns -1 and adds nothing when the provider is already installed,
        // so calling it for each ring is harmless.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 1024-bit RSA keeps key generation quick for a test.
        generator.initialize(1024);
        PGPKeyPair pair = new PGPKeyPair(PGPPublicKey.RSA_GENERAL, generator.generateKeyPair(), new Date());
        // The secret key is encrypted under the passphrase "pass", the same one later handed to
        // decrypt.
        PGPSecretKey key = new PGPSecretKey(PGPSignature.DEFAULT_CERTIFICATION, pair, userId, PGPEncryptedData.CAST5,
                "pass".toCharArray(), null, null, new SecureRandom(), "BC");
        return new PGPSecretKeyRing(key.getEncoded());
    }

    @Test
    public void withoutSecretKeysTheSigningEndsAtTheErrorMessage() {
        RingView view = new RingView();
        // With no secret rings, the user sees the error and the listener then hears "cancelled".
        // The dialog never opens.
        new KeySigningPresenter(view, errors, exceptions, pgp).decrypt(listener, null, Collections.<PGPSecretKeyRing>emptyList(), new char[0]);
        assertEquals(List.of("no secret keys", "cancelled"), told);
        assertFalse(view.open);
    }

    @Test
    public void signingStopsAtTheEmptyHiddenProviderNameAndTheUserCanCancel() throws Exception {
        PGPSecretKeyRing signer = secretRing("signer");
        PGPPublicKey signed = secretRing("partner").getPublicKey();
        RingView view = new RingView();
        KeySigningPresenter presenter = new KeySigningPresenter(view, errors, exceptions, pgp);

        // The signer's passphrase matches the one set in secretRing, so decryption gets as far as
        // opening the dialog.
        presenter.decrypt(listener, signed, List.of(signer), "pass".toCharArray());
        assertTrue(view.open);
        assertSame(signed, view.shown);
        assertEquals(1, view.rings.size());

        presenter.sign2(view);   // the private key is extracted with an empty provider name
        // The failure reaches only the exception presenter. The listener is not told, and the
        // dialog stays open so the user can still cancel.
        assertEquals(1, told.size());
        assertTrue(told.get(0) instanceof java.security.NoSuchProviderException);
        assertTrue(view.open);

        presenter.cancel(view);
        assertEquals("cancelled", told.get(1));
        assertFalse(view.open);
    }
}
