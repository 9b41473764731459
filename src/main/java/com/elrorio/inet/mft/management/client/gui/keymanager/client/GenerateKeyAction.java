/*
 * Generates a new key pair from the settings in a wizard dialog, writes it out, and adds the
 * result to the key manager as a certificate entry. The wizard is shown in a loop: cancelling ends
 * it and a completed run breaks out of it. An alias the manager already holds, or a failed key
 * pair export, shows the wizard again. After generation the key pair is exported first; the
 * certificate and public key exports follow only when the wizard supplies exporters for them.
 * Every export asks before overwriting an existing file and reports exceptions in a notification.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.client;

import com.elrorio.inet.mft.management.client.gui.keymanager.KeyPairGenerationTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;
import java.security.cert.Certificate;

final class GenerateKeyAction extends ContextAction {

  private static final String name;
  private static final String description;
  private static final String throwableDetail;
  private static final String exceptionDetail;
  private static final String successTitle;
  private static final String successDetail;
  private static final String overwriteTitle;
  private static final String overwriteMessage;
  private static final String errorTitle;
  private final KeyManagerPanel manager;

  public GenerateKeyAction(EventContext context, KeyManagerPanel manager) {
    super(context, name, description);
    Assert.notNull(manager);
    this.manager = manager;
  }

  public void actionPerformed(ActionEvent e) {
    // Read once per action. When true, the taken-alias and error branches fall through instead of
    // showing the wizard again.
    final boolean b = KeyManagerPanel.shortCircuit;
    ExportWizard exportDialog = new ExportWizard(context);
    // show the dialog again until it is cancelled or a key pair has been generated
    while (!runKeyDialog(exportDialog)) {
      // A taken alias shows a notification naming it. With the flag off, this brings the wizard
      // back before any key is generated.
      if (manager.hasEntry(exportDialog.getAlias())) {
        notifySuccess(exportDialog.getAlias());
        if (!b)
          continue;
      }
      KeyPairRecord keyPairRecord;
      try {
        KeyPairGenerationTask task = new KeyPairGenerationTask(context,
            exportDialog.getPassword(), exportDialog.getKeySize(), exportDialog.getKeyProvider())
            .generateAndWait();
        // The record holds a one-element chain, so getCertificates()[0] below is the generated
        // certificate.
        keyPairRecord = new KeyPairRecord(task.getKeyPair(), new Certificate[] {task.getCertificate()});
        KeyPairExporter kpe = exportDialog.createKeyPairExporter(keyPairRecord.getCertificates());
        // A failed or declined key pair export shows the wizard again, and nothing is added to the
        // manager in that case.
        if (!exportKeyPair(keyPairRecord, exportDialog.getCertificateAlias(), kpe))
          continue;
        CertificateRecord certificateRecord = new CertificateRecord(keyPairRecord.getCertificates()[0], keyPairRecord.getCreationDate());
        CertificateExporter certificateExporter = exportDialog.getCertificateExporter();
        if (certificateExporter != null) {
          // The results of this export and the public key export are not checked: a failure is
          // reported by notification and the entry is still added.
          exportCertificate(certificateRecord, exportDialog.getExportPath(), certificateExporter);
        }
        PublicKeyExporter publicKeyExporter = exportDialog.createPublicKeyExporter(keyPairRecord.getPrivate());
        if (publicKeyExporter != null) {
          PublicKeyRecord publicKeyRecord = new PublicKeyRecord(keyPairRecord.getPublic(), keyPairRecord.getCreationDate());
          exportPublicKey(publicKeyRecord, exportDialog.getExportPassword(), publicKeyExporter);
        }
        // Reached only after the key pair export has returned true, so the tree gets no entry
        // whose key pair export failed.
        manager.addCertificateEntry(new CertificateItem(context, exportDialog.getAlias(), certificateRecord));
      } catch (Throwable ex) {
        showError(ex);
        if (!b)
          continue;
      }
      break;
    }
  }

  /**
   * Returns true when the wizard was cancelled, which ends the loop.
   */
  private boolean runKeyDialog(ExportWizard exportDialog) {
    exportDialog.setVisible(true);
    exportDialog.dispose();
    return exportDialog.isCanceled();
  }

  private void notifySuccess(String alias) {
    new Notification(context, successTitle, successDetail, 0).show(alias);
  }

  private void showError(Throwable ex) {
    new Notification(context, errorTitle, throwableDetail, 0).show(ex.getMessage());
  }

  /**
   * Unlike the other two exports, this has no null-exporter shortcut, so e must be non-null for it
   * to return true.
   */
  private boolean exportKeyPair(KeyPairRecord keyPairRecord, String path, KeyPairExporter e) {
    try {
      File file = new File(path);
      if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
        return false;
      }
      e.setKeyPair(keyPairRecord);
      return true;
    } catch (Exception ex) {
      showException(ex);
    }
    return false;
  }

  private boolean exportCertificate(CertificateRecord certificateRecord, String path, CertificateExporter e) {
    if (e == null) {
      return true;
    }
    try {
      File file = new File(path);
      if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
        return false;
      }
      e.setCertificate(certificateRecord);
      return true;
    } catch (Exception ex) {
      showException(ex);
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
      showException(ex);
    }
    return false;
  }

  private boolean confirmOverwrite(String path) {
    return new Confirmation(context, overwriteTitle, overwriteMessage).show(path);
  }

  private void showException(Exception ex) {
    // Uses toString when the message is null, so the notification always has text.
    new Notification(context, errorTitle, exceptionDetail, 0).show(ex.getMessage() != null ? ex.getMessage() : ex.toString());
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 49);
    }
    return chars;
  }

  // XOR-decodes an encoded string constant with a repeating five-value key
  private static String decode(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 83 : i % 5 == 1 ? 62 : i % 5 == 2 ? 35 : i % 5 == 3 ? 73 : 49));
    }
    return new String(chars).intern();
  }

  static {
    name = decode(toChars(""));
    description = decode(toChars(""));
    throwableDetail = decode(toChars(""));
    exceptionDetail = decode(toChars(""));
    successTitle = decode(toChars(""));
    successDetail = decode(toChars(""));
    overwriteTitle = decode(toChars(""));
    overwriteMessage = decode(toChars(""));
    errorTitle = decode(toChars(""));
  }

}
