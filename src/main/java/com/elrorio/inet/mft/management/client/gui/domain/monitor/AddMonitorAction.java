/*
 * Lets the user define a new directory monitor in a dialog and, when the server license allows it,
 * hands the monitor to a store task; when that task reports completion, the monitor is added to
 * the table model. actionPerformed loops over one reused dialog: each pass builds a monitor from
 * the edit panel, checks it against existing entries, checks the license and configures the task
 * with this object as listener. The built monitor stays in a field between actionPerformed and the
 * later onCompleted callback, so onCompleted adds whichever monitor was configured last.
 */
package com.elrorio.inet.mft.management.client.gui.domain.monitor;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.subsystems.gui.operation.MonitorStoreListener;
import com.elrorio.inet.mft.subsystems.gui.operation.MonitorStoreTask;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

final class AddMonitorAction extends ContextAction implements MonitorStoreListener {

  /**
   * Each label is computed once, at class load, by running its literal through both helpers below.
   */
  private final static String name = xorToString(toMaskedChars(""));
  private final static String description = xorToString(toMaskedChars(""));
  private final static String dialogTitle = xorToString(toMaskedChars(""));

  private final static String notificationTitle = xorToString(toMaskedChars(""));
  private final static String notificationMessage = xorToString(toMaskedChars(""));
  private final static String licenseTitle = xorToString(toMaskedChars(""));
  private final static String licenseMessage = xorToString(toMaskedChars(""));

  /**
   * Table model that receives the new monitor in onCompleted.
   */
  private final MonitorTableModel monitorManager;
  private final String operationId;
  private final MonitorStoreTask operation;

  /**
   * Set on each pass of the dialog loop and read by onCompleted after the store task finishes.
   */
  private DirectoryMonitor monitor;

  public AddMonitorAction(EventContext context, String operationId, MonitorTableModel monitorManager) {
    super(context, name, description);
    Assert.notNull(monitorManager);
    this.monitorManager = monitorManager;
    Assert.notNull(operationId);
    this.operationId = operationId;
    JFrame frame = Registry.getFrame();
    // One task instance is created per action and reused for every submission; its progress and
    // error dialogs are parented to the application frame.
    operation = new MonitorStoreTask(
      new IndeterminateProgressDialog(frame, true),
      new ManagerErrorDialog(frame));
  }

  public void actionPerformed(ActionEvent actionEvent) {
    // Read once per invocation. When false, a monitor that duplicates an existing one sends the
    // user back to the dialog. When true, the duplicate notice is only informational and
    // submission continues.
    boolean permitted = MonitorManagerPanel.trackingEnabled;
    MonitorEditPanel monitorEditPanel = new MonitorEditPanel(context, operationId);
    StandardDialog dialog = new StandardDialog(Registry.getFrame(),
                                               new StringResource(context, dialogTitle).toString(),
                                               monitorEditPanel, context);

    // Reopen the dialog until it is cancelled or the monitor has been submitted.
    do {
      // Cancelling ends the loop without building a monitor, so the field keeps its previous
      // value.
      if (showDialog(dialog)) {
        break;
      }

      monitor = monitorEditPanel.buildMonitor();
      // The table model does the duplicate check before any license or server work.
      if (monitorManager.containsMonitor(monitor)) {
        showNotification(monitor);
        if (!permitted) {
          continue;
        }
      }

      try {
        // On an unlicensed server the license notice is shown and the loop ends without
        // submitting.
        if (!checkLicense()) {
          break;
        }
        operation.configure(this, operationId, monitor);
        break;
      } catch (Throwable throwable) {
        ErrorEvent event = new ErrorEvent(context, throwable, true);
        event.fire();
      }
    } while (true);
  }

  public void onCompleted(MonitorStoreTask operation) {
    monitorManager.addMonitor(monitor);
  }

  public void onCancelled(MonitorStoreTask operation) {
  }

  /**
   * The same dialog object is shown again on later passes; AWT lets a disposed window be made
   * visible again. Returns true when the user cancelled.
   */
  private boolean showDialog(StandardDialog d) {
    d.setVisible(true);
    d.dispose();
    return d.isCanceled();
  }

  private void showNotification(DirectoryMonitor monitor) {
    new Notification(context, notificationTitle, notificationMessage).show(monitor.getName());
  }

  /**
   * Asks the server parameters whether the directory monitor service descriptor is allowed; if
   * not, shows the license type and returns false. Exceptions propagate to the caller's catch
   * block.
   */
  private boolean checkLicense() throws Throwable {
    if (!Registry.getServerParameters().allowsDescriptor(DirectoryMonitorServiceDescriptor.class)) {
      showLicenseNotice(Registry.getServerParameters().getLicense().getType());
      return false;
    }
    return true;
  }

  private void showLicenseNotice(String licenseType) {
    new Notification(context, licenseTitle, licenseMessage, 0).show(licenseType);
  }

    /**
     * Returns the characters of src unchanged, except that a one-character input has its single
     * char XORed with 51 before xorToString applies the positional key.
     */
    private static char[] toMaskedChars(String src) {
        char[] buf = src.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 51;
        }
        return buf;
    }

    // Decodes an encoded string literal with a repeating five-value XOR key.
    private static String xorToString(char[] buf) {
        // Each char is XORed with the value for its position modulo 5; for example, index 6 uses
        // the case for 6 % 5 = 1, which is 48.
        for (int i = 0, len = buf.length; i < len; i++) {
            char xor;
            switch (i % 5) {
                case 0:
                    xor = 66;
                    break;
                case 1:
                    xor = 48;
                    break;
                case 2:
                    xor = 39;
                    break;
                case 3:
                    xor = 5;
                    break;
                default:
                    xor = 51;
                    break;
            }
            buf[i] ^= xor;
        }
        return new String(buf).intern();
    }
}
