/*
 * Runs the key manager's import command. Each time the action fires, it shows a dialog around a
 * new ClientKeyImportPanel and turns the input into one certificate or public-key entry on the
 * KeyManagerPanel. Certificate importers are tried before public-key importers, and the first
 * record read is used. A duplicate alias or any failure shows a notification and reopens the same
 * dialog, so the action ends only when an entry is added or the dialog is canceled.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.client;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateImporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.IOException;

final class ImportAction extends ContextAction {
    private static final String actionName;
    private static final String actionDescription = xorToString(toMaskedChars(""));

    private static final String dialogTitle;
    private static final String successTitle;
    private static final String successMessage = xorToString(toMaskedChars(""));
    private static final String errorTitle = xorToString(toMaskedChars(""));
    private static final String errorMessage;
    private static final String exceptionMessage = xorToString(toMaskedChars(""));

    /**
     * Receives the imported entries and is asked about alias clashes before anything is read.
     */
    private final KeyManagerPanel panel;

    static {
        actionName = xorToString(toMaskedChars(""));
        errorMessage = xorToString(toMaskedChars(""));
        dialogTitle = xorToString(toMaskedChars(""));
        successTitle = xorToString(toMaskedChars(""));
    }

    public ImportAction(EventContext context, KeyManagerPanel panel) {
        super(context, actionName, actionDescription);

        Assert.notNull(panel);

        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        // The panel and dialog are made once, outside the loop, so every retry reopens the same
        // objects.
        ClientKeyImportPanel keyImportPanel = new ClientKeyImportPanel(context);
        StandardDialog dialog = new StandardDialog(Registry.getFrame(), new StringResource(context, dialogTitle).toString(), keyImportPanel, context);

        // Show the dialog again until an entry is imported or the user cancels
        for (; ; ) {
            // showDialog returns true on cancel, which ends the action without adding anything.
            if (showDialog(dialog)) {
                return;
            }

            String alias = keyImportPanel.getEntryName();

            // An alias already used by either a certificate or a public key is refused: the
            // notification shows the alias, and continue reopens the dialog.
            if (panel.hasEntry(alias)) {
                showMessage(alias);
                continue;
            }

            try {
                CertificateRecord certificate = readCertificate(keyImportPanel.getCertificateImporters());
                if (certificate != null) {
                    panel.addCertificateEntry(new CertificateItem(context, alias, certificate));
                    break;
                }

                PublicKeyRecord publicKey = readPublicKey(keyImportPanel.getPublicKeyImporters());
                if (publicKey != null) {
                    panel.addPublicKeyEntry(new PublicKeyItem(context, alias, publicKey));
                    break;
                }

                // Reached only when neither importer list yields a record; the exception is caught
                // just below and reported, and then the dialog is shown again.
                throw new Exception(new StringResource(context, exceptionMessage).toString());
            } catch (Throwable exception) {
                showError(exception);
            }
        }
    }

    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        // The dialog is disposed before isCanceled is read, so the cancel state is taken after the
        // window is closed.
        dialog.dispose();
        return dialog.isCanceled();
    }

    private CertificateRecord readCertificate(CertificateImporter[] importers) {
        // Returns the result of the first importer that does not throw IOException. For example,
        // with three importers where the first throws and the second returns, the third is never
        // called. An empty array, or one where every importer throws, gives null. Other exceptions
        // go on to the catch in actionPerformed.
        int i = 0;
        while (i < importers.length) {
            try {
                return importers[i].getCertificate();
            } catch (IOException ignored) {
                i++;
            }
        }

        return null;
    }

    private PublicKeyRecord readPublicKey(PublicKeyImporter[] importers) {
        // Runs the same first-success scan as readCertificate, over the public-key importers.
        int i = 0;
        while (i < importers.length) {
            try {
                return importers[i].getPublicKey();
            } catch (IOException ignored) {
                i++;
            }
        }

        return null;
    }

    private void showMessage(String message) {
        Notification notification = new Notification(context, successTitle, successMessage, 0);
        notification.show(message);
    }

    private void showError(Throwable exception) {
        Notification notification = new Notification(context, errorTitle, errorMessage, 0);
        // Falls back to toString when there is no message; for a Throwable, that still gives its
        // class name.
        notification.show(exception.getMessage() != null ? exception.getMessage() : exception.toString());
    }

    // Decodes the masked string constants
    private static char[] toMaskedChars(String str) {
        // Pre-XORs a one-character string with 0x28; strings of any other length are returned as
        // they are.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        // XORs each char in place with the mask for its index modulo 5 and interns the text; for
        // example, index 3 uses 0x4d.
        int len$ = chars.length;
        for (int i$ = 0; len$ > i$; i$++) {
            char c = chars[i$];
            int mask;
            switch (i$ % 5) {
                case 0:
                    mask = 0x25;
                    break;
                case 1:
                    mask = 0x7b;
                    break;
                case 2:
                    mask = 0x6d;
                    break;
                case 3:
                    mask = 0x4d;
                    break;
                default:
                    mask = 0x28;
                    break;
            }
            chars[i$] = (char) (c ^ mask);
        }
        return new String(chars).intern();
    }

}
