/*
 * Exports the selected server key pair's first certificate and its public key through a dialog.
 * actionPerformed takes the item selected in ServerKeyPanel, shows a KeyExportPanel in a
 * StandardDialog, and builds a CertificateRecord and a PublicKeyRecord from the pair's first
 * certificate, both stamped with the pair's creation date. Each one goes through its own helper. A
 * helper does nothing when the panel gives no exporter, asks before replacing an existing path,
 * and shows any exception in a notification. The public key step runs only after the certificate
 * step succeeds, and a failure in either step reopens the dialog.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.server;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;

/**
 * The action is tied to one ServerKeyPanel. Its string keys are turned into text against the
 * context by StringResource, Confirmation and Notification.
 */
public class ExportKeyPairAction extends ContextAction {
    /**
     * The resource keys are assigned once, at class initialization. Some are set inline and the
     * rest in the static block at the end of the class.
     */
    private static final String actionName = xorToString(toMaskedChars(""));
    private static final String actionDescription;
    private static final String dialogTitleKey;

    private static final String confirmTitleKey = xorToString(toMaskedChars(""));
    private static final String errorTitleKey;
    private static final String errorMessageKey;
    private static final String confirmMessageKey;

    /**
     * This panel supplies the selected tree item. The constructor rejects null.
     */
    private final ServerKeyPanel controller;

    public ExportKeyPairAction(EventContext context, ServerKeyPanel controller) {
        super(context, actionName, actionDescription);
        Assert.notNull(controller);

        this.controller = controller;
    }

    public void actionPerformed(ActionEvent e) {
        // With nothing selected there is nothing to export, so the action returns without showing
        // a dialog.
        CertificateTreeItem item = controller.getSelectedItem();
        if (item == null) {
            return;
        }

        // The panel and the dialog are created once, so every retry shows the same panel instance.
        KeyExportPanel panel = new KeyExportPanel(context, true);
        StandardDialog dialog = new StandardDialog(
                Registry.getFrame(),
                new StringResource(context, dialogTitleKey).toString(),
                panel,
                context
        );

        boolean q = ServerKeyPanel.q;
        while (true) {
            // Cancelling ends the action, and nothing is handed to an exporter in that pass.
            if (showAndCheckCanceled(dialog)) {
                return;
            }

            // The record is read from the item again on every pass. Index 0 of getCertificates()
            // is treated as the pair's own certificate, so the pair must hold at least one
            // certificate.
            KeyPairRecord record = item.getKeyPairRecord();
            CertificateRecord certRecord = new CertificateRecord(record.getCertificates()[0], record.getCreationDate());
            PublicKeyRecord pubKeyRecord = new PublicKeyRecord(record.getCertificates()[0].getPublicKey(), record.getCreationDate());

            // Because && short-circuits, a failed or declined certificate step means the public
            // key exporter is never created and the loop shows the dialog again. Two true results
            // end the action, and that includes the case where both exporters are null.
            if (exportCertificate(certRecord, panel.getCertificatePath(), panel.createCertificateExporter())
                    && exportPublicKey(
                            pubKeyRecord,
                            panel.getPublicKeyPath(),
                            panel.createPublicKeyExporter(item.getAlias(), item.getKeyPairRecord().getPrivate())
                    )
            ) {
                return;
            }

            if (q) {
                return;
            }
        }
    }

    /**
     * Shows the dialog and disposes it once setVisible returns. The cancel state is read after
     * disposal.
     */
    private boolean showAndCheckCanceled(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Returns true when there is no exporter or the record was handed to it. Returns false when
     * the user declines to overwrite or any exception occurs; in the exception case the error has
     * already been shown.
     */
    private boolean exportCertificate(CertificateRecord record, String path, CertificateExporter exporter) {
        if (exporter == null) {
            return true;
        }

        try {
            File directory = new File(path);
            // File.exists is true for both an existing file and an existing directory, so either
            // one triggers the prompt. The prompt shows the absolute path.
            if (directory.exists() && !confirmOverwrite(directory.getAbsolutePath())) {
                return false;
            }

            exporter.setCertificate(record);
        }
        catch (Exception e) {
            showError(e);
            return false;
        }

        return true;
    }

    /**
     * Follows the same contract as exportCertificate, but passes the public key record to
     * setPublicKey.
     */
    private boolean exportPublicKey(PublicKeyRecord record, String path, PublicKeyExporter exporter) {
        if (exporter == null) {
            return true;
        }

        try {
            File directory = new File(path);
            if (directory.exists() && !confirmOverwrite(directory.getAbsolutePath())) {
                return false;
            }

            exporter.setPublicKey(record);
        }
        catch (Exception e) {
            showError(e);
            return false;
        }

        return true;
    }

    /**
     * The file name is passed as the message argument. A true result means the caller may go ahead
     * and write.
     */
    private boolean confirmOverwrite(String file) {
        return new Confirmation(context, confirmTitleKey, confirmMessageKey).show(file);
    }

    /**
     * Falls back to toString when the exception has no message, so the notification always has
     * some detail text.
     */
    private void showError(Exception e) {
        new Notification(
                context,
                errorTitleKey,
                errorMessageKey,
                0
        ).show(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    /**
     * Only an input of exactly one character is changed. Input of any other length comes back as
     * its plain char array.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x30;
        }

        return chars;
    }

    // Reverses the position-dependent XOR masking of an encoded string
    private static String xorToString(char[] chars) {
        // Each char is XORed in place with one of five constants, chosen by its index modulo 5.
        // The result is interned, so equal keys share one String instance.
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0: c ^= 0x41; break;
                case 1: c ^= 0x0F; break;
                case 2: c ^= 0x68; break;
                case 3: c ^= 0x44; break;
                default: c ^= 0x30;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }

    static {
        dialogTitleKey = xorToString(toMaskedChars(""));
        errorTitleKey = xorToString(toMaskedChars(""));
        errorMessageKey = xorToString(toMaskedChars(""));
        confirmMessageKey = xorToString(toMaskedChars(""));
        actionDescription = xorToString(toMaskedChars(""));
    }
}
