/*
 * Generates a new server key pair with GenerateKeyPairWizard and adds it to ServerKeyPanel as a
 * CertificateTreeItem. Each pass shows the wizard. An alias that already exists is reported, and
 * unless ServerKeyPanel.q is set the wizard is shown again. Otherwise a KeyPairGenerationTask
 * built from the wizard's choices runs, and its key pair and certificate become the new item. Any
 * Throwable is shown and the wizard reopens, so the loop ends only on cancel or after an item is
 * added.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.server;

import com.elrorio.inet.mft.management.client.gui.keymanager.KeyPairGenerationTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.security.KeyPair;
import java.security.cert.Certificate;

/**
 * The action is tied to one ServerKeyPanel, which checks aliases and receives the new item.
 */
final class GenerateKeyPairAction extends ContextAction {
    private static final String actionName = xorToString(toMaskedChars(""));

    private static final String actionDescription;
    private static final String errorTitleKey = xorToString(toMaskedChars(""));
    private static final String errorMessageKey;
    private static final String successTitleKey;
    private static final String successMessageKey;

    private final ServerKeyPanel controller;

    public GenerateKeyPairAction(EventContext context, ServerKeyPanel controller) {
        super(context, actionName, actionDescription);
        Assert.notNull(controller);

        this.controller = controller;
    }

    public void actionPerformed(ActionEvent e) {
        boolean q = ServerKeyPanel.q;
        // One wizard instance is reused for every retry.
        GenerateKeyPairWizard wizard = new GenerateKeyPairWizard(context);

        while (!showAndCheckCanceled(wizard)) {
            // The alias is checked before the task runs, so a clash never starts generating a key
            // pair.
            if (controller.aliasExists(wizard.getAlias())) {
                showInfo(wizard.getAlias());

                if (!q) {
                    continue;
                }
            }

            try {
                // The wizard's first step supplies the second and third arguments, its algorithm
                // and key size. The certificate step supplies the creator.
                KeyPairGenerationTask task = new KeyPairGenerationTask(
                        context,
                        wizard.getKeyFile(),
                        wizard.getFormatIndex(),
                        wizard.createCertificateCreator()
                ).generateAndWait();
                KeyPair pair = task.getKeyPair();
                Certificate certificate = task.getCertificate();

                // The chain array holds exactly one entry, the certificate the task produced.
                controller.addItem(new CertificateTreeItem(
                        context,
                        wizard.getAlias(),
                        new KeyPairRecord(pair, new Certificate[]{certificate})
                ));
            }
            catch (Throwable t) {
                showError(t);
                continue;
            }

            break;
        }
    }

    /**
     * Shows the wizard, disposes it once setVisible returns, and reports whether the user
     * cancelled.
     */
    private boolean showAndCheckCanceled(GenerateKeyPairWizard wizard) {
        wizard.setVisible(true);
        wizard.dispose();
        return wizard.isCanceled();
    }

    /**
     * Reports the alias clash and passes the alias as the message argument.
     */
    private void showInfo(String alias) {
        new Notification(
                context,
                successTitleKey,
                successMessageKey,
                0
        ).show(alias);
    }

    /**
     * Uses the throwable's getMessage() as the notification detail.
     */
    private void showError(Throwable t) {
        new Notification(
                context,
                errorTitleKey,
                errorMessageKey,
                0
        ).show(t.getMessage());
    }

    /**
     * Only a one-character input is changed. Other lengths are returned unchanged.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x37;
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
                case 0: c ^= 0x52; break;
                case 1: c ^= 0x46; break;
                case 2: c ^= 0x4A; break;
                case 3: c ^= 0x07; break;
                default: c ^= 0x37;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }

    static {
        actionDescription = xorToString(toMaskedChars(""));
        errorMessageKey = xorToString(toMaskedChars(""));
        successTitleKey = xorToString(toMaskedChars(""));
        successMessageKey = xorToString(toMaskedChars(""));
    }
}
