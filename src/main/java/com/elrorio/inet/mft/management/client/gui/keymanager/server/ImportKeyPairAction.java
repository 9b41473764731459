/*
 * Imports a key pair and its certificate chain from files chosen in a KeyPairFilePanel dialog, and
 * adds them to ServerKeyPanel under the alias the user entered. An alias that already exists is
 * reported before any import. importKeyPair uses the first importer that succeeds.
 * importCertificateChain does the same for the chain, and if none succeeds it offers to create a
 * certificate from a KeyGenerationPanel dialog. The chain's first certificate must match the
 * pair's public key before the item is added. Any failure is shown and the dialog reopens until
 * the user cancels or the import succeeds.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.server;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.keymanager.KeyGenerationPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.cert.Certificate;

/**
 * The action is tied to one ServerKeyPanel, which checks aliases and receives the new item.
 */
final class ImportKeyPairAction extends ContextAction {
    private static final String actionName;
    private static final String actionDescription;
    private static final String infoTitleKey;
    private static final String infoMessageKey;
    private static final String errorTitleKey;
    private static final String errorMessageKey;
    private static final String keyPairErrorKey;
    private static final String certificateErrorKey;
    private static final String keyMismatchKey = xorToString(toMaskedChars(""));
    private static final String confirmTitleKey;
    private static final String confirmMessageKey;
    private static final String dialogTitleKey;
    private static final String generateTitleKey;

    private final ServerKeyPanel controller;

    public ImportKeyPairAction(EventContext context, ServerKeyPanel controller) {
        super(context, actionName, actionDescription);
        Assert.notNull(controller);

        this.controller = controller;
    }

    public void actionPerformed(ActionEvent e) {
        KeyPairFilePanel panel = new KeyPairFilePanel(context);
        StandardDialog dialog = new StandardDialog(
                Registry.getFrame(),
                new StringResource(context, dialogTitleKey).toString(),
                panel,
                context
        );

        boolean q = ServerKeyPanel.q;
        // The same dialog and panel are shown again after every reported failure.
        while (!showAndCheckCanceled(dialog)) {
            String alias = panel.getKeyAlias();
            // The alias is checked before reading any file. Unless ServerKeyPanel.q is set, a
            // clash sends the user back to the dialog.
            if (controller.aliasExists(alias)) {
                showInfo(alias);

                if (!q) {
                    continue;
                }
            }

            try {
                KeyPairRecord keyPair = importKeyPair(panel.getKeyPairImporters());
                // Order matters. The key pair is imported first because the chain step needs its
                // public key and, for generation, the whole pair. The item is added only after
                // both steps succeed.
                keyPair.setCertificates(importCertificateChain(panel.getCertificateChainImporters(), keyPair));
                controller.addItem(new CertificateTreeItem(context, alias, keyPair));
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
     * Returns the first pair that any importer yields, and every Exception counts as that importer
     * failing. If the loop runs out, it throws with the keyPairErrorKey text, which
     * actionPerformed then shows.
     */
    private KeyPairRecord importKeyPair(KeyPairImporter[] importers) throws IOException {
        for (int i = 0; i < importers.length; i++) {
            KeyPairImporter importer = importers[i];
            try {
                return importer.getKeyPair();
            } catch (Exception e) {}

            if (ServerKeyPanel.q) {
                break;
            }
        }

        throw new IOException(new StringResource(context, keyPairErrorKey).toString());
    }

    private Certificate[] importCertificateChain(CertificateChainImporter[] importers, KeyPairRecord record) throws IOException {
        boolean q = ServerKeyPanel.q;

        Certificate[] chain = null;
        // An importer that throws IOException is skipped, and the loop stops at the first non-null
        // chain.
        for (int i = 0, importersLength = importers.length; i < importersLength && chain == null; i++) {
            CertificateChainImporter importer = importers[i];
            try {
                chain = importer.getCertificateChain();
            }
            catch (IOException ignore) {}

            if (q) {
                break;
            }
        }

        // Generation is offered only when no importer produced a chain. If the user declines,
        // chain stays null and the error below is thrown.
        if (chain == null && confirmGenerateCertificate()) {
            chain = generateCertificate(record);
        }

        if (chain == null) {
            throw new IOException(new StringResource(context, certificateErrorKey).toString());
        }

        // The check applies to imported and generated chains alike.
        if (!record.getPublic().equals(chain[0].getPublicKey())) {
            throw new IOException(new StringResource(context, keyMismatchKey).toString());
        }

        return chain;
    }

    private void showInfo(String alias) {
        new Notification(
                context,
                infoTitleKey,
                infoMessageKey,
                0
        ).show(alias);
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
     * Returns true when the user agrees to create a certificate for the imported pair.
     */
    private boolean confirmGenerateCertificate() {
        return new Confirmation(context, confirmTitleKey, confirmMessageKey).show();
    }

    /**
     * Returns null on cancel or when creating the certificate throws. In both cases
     * importCertificateChain then throws the certificateErrorKey error, so the exception from
     * creation is not shown.
     */
    private Certificate[] generateCertificate(KeyPairRecord record) {
        KeyGenerationPanel panel = new KeyGenerationPanel(context);
        StandardDialog dialog = new StandardDialog(
                Registry.getFrame(),
                new StringResource(context, generateTitleKey).toString(),
                panel,
                context
        );

        dialog.setVisible(true);
        dialog.dispose();
        if (dialog.isCanceled()) {
            return null;
        }

        // The creator reads its settings from the panel the user just confirmed and builds a
        // single certificate for the record's key pair, returned as a one-element chain.
        CertificateCreator creator = new SelfSignedCertificateGenerator(panel);

        try {
            return new Certificate[]{
                    creator.createCertificate(record.getKeyPair())
            };
        }
        catch (Exception ignore) {}

        return null;
    }

    /**
     * Only a one-character input is changed. Other lengths are returned unchanged.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x3E;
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
                case 0: c ^= 0x1B; break;
                case 1: c ^= 0x04; break;
                case 2: c ^= 0x4A; break;
                case 3: c ^= 0x6B; break;
                default: c ^= 0x3E;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }

    static {
        dialogTitleKey = xorToString(toMaskedChars(""));
        generateTitleKey = xorToString(toMaskedChars(""));
        actionName = xorToString(toMaskedChars(""));
        actionDescription = xorToString(toMaskedChars(""));
        infoTitleKey = xorToString(toMaskedChars(""));
        infoMessageKey = xorToString(toMaskedChars(""));
        errorTitleKey = xorToString(toMaskedChars(""));
        errorMessageKey = xorToString(toMaskedChars(""));
        keyPairErrorKey = xorToString(toMaskedChars(""));
        confirmTitleKey = xorToString(toMaskedChars(""));
        confirmMessageKey = xorToString(toMaskedChars(""));
        certificateErrorKey = xorToString(toMaskedChars(""));
    }
}
