/*
 * Replaces the certificate chain of the selected server key pair with one read from files chosen
 * in a CertificateFilePanel dialog. importCertificateChain tries the panel's importers in order
 * until one gives a chain. It then requires the chain's first certificate to carry the pair's
 * public key. On success the chain is set on the tree item. On any failure the error is shown and
 * the dialog reopens until the user cancels.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.server;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.cert.Certificate;

/**
 * The action is tied to one ServerKeyPanel, which supplies the selected item.
 */
final class ImportCertificateChainAction extends ContextAction {
    private static final String actionName;
    private static final String actionDescription = xorToString(toMaskedChars(""));
    private static final String dialogTitleKey;
    private static final String errorTitleKey = xorToString(toMaskedChars(""));
    private static final String errorMessageKey = xorToString(toMaskedChars(""));
    private static final String keyMismatchKey;
    private static final String noCertificateKey;

    private final ServerKeyPanel controller;

    public ImportCertificateChainAction(EventContext context, ServerKeyPanel controller) {
        super(context, actionName, actionDescription);
        Assert.notNull(controller);

        this.controller = controller;
    }

    public void actionPerformed(ActionEvent e) {
        // With no selection the action returns before any dialog is built.
        CertificateTreeItem item = controller.getSelectedItem();
        if (item == null) {
            return;
        }

        CertificateFilePanel panel = new CertificateFilePanel(context);
        StandardDialog dialog = new StandardDialog(
                Registry.getFrame(),
                new StringResource(context, dialogTitleKey).toString(),
                panel,
                context
        );

        while (!showAndCheckCanceled(dialog)) {
            try {
                // setCertificates runs only after the chain has passed the key check, so a chain
                // with the wrong key never reaches the item.
                Certificate[] chain = importCertificateChain(panel.getCertificateChainImporters(), item.getKeyPairRecord());
                item.setCertificates(chain);
            }
            catch (Throwable t) {
                showError(t);
                continue;
            }

            break;
        }
    }

    private boolean showAndCheckCanceled(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * An importer that throws IOException is skipped, and the loop stops at the first non-null
     * chain. For example, with three importers where the first throws and the second returns a
     * chain, the third is never called when ServerKeyPanel.q is false.
     */
    private Certificate[] importCertificateChain(CertificateChainImporter[] importers, KeyPairRecord record) throws IOException {
        boolean q = ServerKeyPanel.q;

        Certificate[] chain = null;
        for (int i = 0, importersLength = importers.length; i < importersLength && chain == null; i++) {
            CertificateChainImporter importer = importers[i];
            try {
                chain = importer.getCertificateChain();
            } catch (IOException ignore) {
            }

            if (q) {
                break;
            }
        }

        // A null chain here means every importer failed or returned null, or the panel gave no
        // importers.
        if (chain == null) {
            throw new IOException(new StringResource(context, noCertificateKey).toString());
        }

        // Compares the pair's public key with the certificate at index 0. An empty array throws
        // here instead of reporting a mismatch, and the caller's Throwable handler shows that
        // error.
        if (!record.getPublic().equals(chain[0].getPublicKey())) {
            throw new IOException(new StringResource(context, keyMismatchKey).toString());
        }

        return chain;
    }

    /**
     * Falls back to toString when the throwable has no message.
     */
    private void showError(Throwable t) {
        new Notification(
                context,
                errorTitleKey,
                errorMessageKey,
                0
        ).show(t.getMessage() != null ? t.getMessage() : t.toString());
    }

    /**
     * Only a one-character input is changed. Other lengths are returned unchanged.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x4B;
        }

        return chars;
    }

    // Reverses the position-dependent XOR masking of an encoded string
    private static String xorToString(char[] chars) {
        // XORs each char with one of five constants chosen by index modulo 5, then interns the
        // result.
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0: c ^= 0x5F; break;
                case 1: c ^= 0x7C; break;
                case 2: c ^= 0x6E; break;
                case 3: c ^= 0x13; break;
                default: c ^= 0x4B;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }

    static {
        actionName = xorToString(toMaskedChars(""));
        dialogTitleKey = xorToString(toMaskedChars(""));
        noCertificateKey = xorToString(toMaskedChars(""));
        keyMismatchKey = xorToString(toMaskedChars(""));
    }
}
