/*
 * Drives the certification of a public key with one of the user's secret keys. decrypt checks that
 * secret key rings exist, stores the target key and passphrase, and opens the key ring view with
 * this presenter as its handler. sign2 takes the ring chosen in the view, unlocks its secret key,
 * signs the target key and returns the result as a new public key ring through onRingReceived.
 * Cancelling, or having no secret key rings at all, ends with onRingSelected instead. The
 * listener, publicKey and passphrase fields carry state from decrypt to the later callbacks, so
 * decrypt must come first.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.pgp.PgpFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.error.ErrorPresenter;
import com.elrorio.util.gui.error.ExceptionPresenter;

import java.util.Collection;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class KeySigningPresenter implements KeyDecryptionHandler, KeySigningDialogListener, ErrorPresenter.Listener, ExceptionPresenter.Listener {

    ////////////////////////////////////////////////////////////////
    // constants

    // security provider used to extract the private key
    private static final String provider = decode(toChars(""));

    ////////////////////////////////////////////////////////////////
    // components

    private final KeyRingDialogListener view;
    private final ErrorPresenter errorPresenter;
    private final ExceptionPresenter exceptionPresenter;
    private final PgpFactory pgpFactory;

    ////////////////////////////////////////////////////////////////
    // fields

    private KeySelectionListener listener;
    /**
     * Set by decrypt only after the empty-ring check passes, and read by sign2. They stay null if
     * decrypt took the error path.
     */
    private PGPPublicKey publicKey;
    private char[] passphrase;

    ////////////////////////////////////////////////////////////////
    // constructors

    public KeySigningPresenter(KeyRingDialogListener view, ErrorPresenter errorPresenter, ExceptionPresenter exceptionPresenter, PgpFactory pgpFactory) {

        Assert.notNull(view);
        this.view = view;
        Assert.notNull(errorPresenter);
        this.errorPresenter = errorPresenter;
        Assert.notNull(exceptionPresenter);
        this.exceptionPresenter = exceptionPresenter;
        Assert.notNull(pgpFactory);
        this.pgpFactory = pgpFactory;

    }

    ////////////////////////////////////////////////////////////////
    // public interface

    public void decrypt(KeySelectionListener listener, PGPPublicKey publicKey, Collection<PGPSecretKeyRing> secretKeyRings, char[] passphrase) {

        // The listener is stored before the empty check so the error path can still notify it,
        // later, through onCompleted.
        Assert.notNull(listener);
        this.listener = listener;

        // With no secret key rings there is nothing to sign with. The error presenter is shown
        // with this object as its listener, and publicKey and passphrase are neither checked nor
        // stored.
        if (secretKeyRings.isEmpty()) {
            errorPresenter.show(this);
            return;
        }

        Assert.notNull(publicKey);
        this.publicKey = publicKey;
        Assert.notNull(passphrase);
        this.passphrase = passphrase;

        // The view is filled with the target key and the candidate rings before open hands it this
        // presenter. The presenter supplies the sign2 and cancel callbacks.
        this.view.showPublicKey(this.publicKey);
        this.view.showSecretKeyRings(secretKeyRings);
        this.view.open(this);

    }

    

    /**
     * Uses the ring currently selected in the given view. The passphrase unlocks that ring's
     * secret key through the named provider. The factory's key signer then certifies the stored
     * public key.
     */
    public void sign2(KeyRingDialogListener view) {

        try {
            PGPSecretKey secretKey = view.getSelectedKeyRing().getSecretKey();
            PGPPrivateKey privateKey = secretKey.extractPrivateKey(this.passphrase, provider);

            PGPPublicKey signedPublicKey = pgpFactory.createKeySigner(privateKey).sign(this.publicKey);

            // Re-parses the signed key's encoding into a public key ring, the form that is handed
            // to the listener.
            PGPPublicKeyRing signedPublicKeyRing = new PGPPublicKeyRing(signedPublicKey.getEncoded());
            // The view is disposed only after the key has been unlocked and signed. A failure
            // before this point leaves the view open and reaches the catch below.
            view.dispose();

            listener.onRingReceived(this, signedPublicKeyRing);

        }
        catch (Exception e) {
            // Failures such as a wrong passphrase go to the exception presenter. The key selection
            // listener is not notified on this path.
            exceptionPresenter.show(this, e);
        }

    }

    /**
     * Closes the view before notifying. It reports onRingSelected, the same notification used
     * after the no-key-ring error, rather than onRingReceived.
     */
    public void cancel(KeyRingDialogListener view) {

        view.dispose();
        listener.onRingSelected(this);

    }

    

    /**
     * Completion of the error that decrypt shows when no secret key rings exist. The listener is
     * notified exactly as it is on cancel.
     */
    public void onCompleted(ErrorPresenter errorPresenter) {

        listener.onRingSelected(this);

    }

    public void onCompleted(ExceptionPresenter exceptionPresenter) {

        // do nothing

    }

    ////////////////////////////////////////////////////////////////
    // string constant decoding

    private static char[] toChars(String value) {

        // Copies the text into a new array. Only a one-character input is XORed with an extra mask
        // first.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x30;
        }
        return chars;

    }

    /**
     * XORs each char with the key for its index modulo 5, in place, and returns the interned
     * string.
     */
    private static String decode(char[] chars) {

        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();

    }

}
