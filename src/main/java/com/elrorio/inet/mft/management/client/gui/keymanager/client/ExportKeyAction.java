/*
 * Exports the selected key manager entry to files chosen in a dialog. For a certificate entry,
 * both the certificate and its public key are exported; for a public key entry, only the key is.
 * The dialog is shown in a loop: cancelling ends it and a successful export breaks out of it. A
 * declined overwrite or a failed export shows the dialog again so the user can change paths. Each
 * export step checks for an existing file, asks before overwriting, hands the record to the
 * exporter and reports any exception in a notification.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.client;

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
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;

public class ExportKeyAction extends ContextAction {

  private static final String name;
  private static final String description;
  private static final String dialogTitle;
  private static final String errorTitle;
  private static final String errorDetail;
  private static final String overwriteTitle;
  private static final String overwriteMessage;

  private final KeyManagerPanel manager;

  public ExportKeyAction(EventContext context, KeyManagerPanel manager) {
    super(context, name, description);
    Assert.notNull(manager);
    this.manager = manager;
  }

  public void actionPerformed(ActionEvent e) {
    // Read once per action, so the whole retry loop sees a single value of the panel's shared
    // flag.
    final boolean bC = KeyManagerPanel.shortCircuit;
    KeyTreeItem entry = manager.getSelectedEntry();
    if (entry == null) {
      return;
    }
    // A single page and dialog are created here and shown again on each pass of the loop.
    final KeyImportPanel importPage = new KeyImportPanel(context, entry instanceof CertificateItem);
    final StandardDialog exportDialog = new StandardDialog(Registry.getFrame(), new StringResource(context, dialogTitle).toString(), importPage, context);
    // show the dialog again until it is cancelled or the export succeeds
    while (!showDialog(exportDialog)) {
      if (entry instanceof CertificateItem) {
        CertificateRecord certificateRecord = ((CertificateItem)entry).getCertificateRecord();
        // The public key is wrapped with the certificate's creation date, so both exports carry
        // the same date.
        PublicKeyRecord publicKeyRecord = new PublicKeyRecord(certificateRecord.getPublicKey(), certificateRecord.getCreationDate());
        // The && short-circuits, so the public key is exported only after the certificate export
        // has returned true.
        if (exportCertificate(certificateRecord, importPage.getCertificatePath(), importPage.createCertificateExporter())
            &&
            exportPublicKey(publicKeyRecord, importPage.getKeyPath(), importPage.createPublicKeyExporter(entry.getAlias(), null))) {
          break;
        }

        if (!bC)
          continue;
      }
      if (exportPublicKey(((PublicKeyItem)entry).getPublicKeyRecord(), importPage.getKeyPath(), importPage.createPublicKeyExporter(entry.getAlias(), null)) || bC) {
        break;
      }
    }
  }

  /**
   * Returns true when the user cancelled, and that is what ends the while loop in actionPerformed.
   */
  private boolean showDialog(StandardDialog exportDialog) {
    exportDialog.setVisible(true);
    exportDialog.dispose();
    return exportDialog.isCanceled();
  }

  private boolean exportCertificate(CertificateRecord certificateRecord, String path, CertificateExporter e) {
    // A null exporter counts as success, so the && chain in actionPerformed goes on to the next
    // export.
    if (e == null) {
      return true;
    }
    try {
      File file = new File(path);
      // Declining the overwrite returns false without touching the exporter, which makes
      // actionPerformed show the dialog again.
      if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
        return false;
      }
      e.setCertificate(certificateRecord);
      return true;
    } catch (Exception ex) {
      showError(ex);
    }
    return false;
  }

  private boolean exportPublicKey(PublicKeyRecord publicKeyRecord, String path, PublicKeyExporter e) {
    if (e == null) {
      return true;
    }
    try {
      File file = new File(path);
      if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
        return false;
      }
      e.setPublicKey(publicKeyRecord);
      return true;
    } catch (Exception ex) {
      showError(ex);
    }
    return false;
  }

  private boolean confirmOverwrite(String path) {
    return new Confirmation(context, overwriteTitle, overwriteMessage).show(path);
  }

  private void showError(Exception ex) {
    // Falls back to toString when the exception has no message, so the notification never shows
    // null.
    new Notification(context, errorTitle, errorDetail, 0).show(ex.getMessage() != null ? ex.getMessage() : ex.toString());
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 54);
    }
    return chars;
  }

  // XOR-decodes an encoded string constant with a repeating five-value key
  private static String decode(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 79 : i % 5 == 1 ? 40 : i % 5 == 2 ? 125 : i % 5 == 3 ? 107 : 54));
    }
    return new String(chars).intern();
  }

  static {
    name = decode(toChars(""));
    description = decode(toChars(""));
    dialogTitle = decode(toChars(""));
    errorTitle = decode(toChars(""));
    errorDetail = decode(toChars(""));
    overwriteTitle = decode(toChars(""));
    overwriteMessage = decode(toChars(""));
  }

}
