/*
 * Edits the monitor in the selected table row. After a license check, it maps the selected view
 * row to the model index, opens an edit dialog filled with that monitor and hands the rebuilt
 * monitor to a store task. The model index and the rebuilt monitor are kept in fields so that
 * onCompleted, called later by the task, replaces the entry at the same index. Unlike adding,
 * there is no duplicate check and no retry loop: a single cancel or failure ends the action.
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
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JTable;

final class EditMonitorAction extends ContextAction implements MonitorStoreListener {

  private final static String name = xorToString(toMaskedChars(""));
  private final static String description = xorToString(toMaskedChars(""));
  private final static String dialogTitle = xorToString(toMaskedChars(""));

  private final static String notificationTitle = xorToString(toMaskedChars(""));
  private final static String notificationMessage = xorToString(toMaskedChars(""));

  private final JTable table;
  private final MonitorTableModel monitorPanel;
  private final String operationId;
  private final MonitorStoreTask operation;

  /**
   * Model index of the edited row, set in actionPerformed and used by onCompleted.
   */
  private int selectedIndex;
  private DirectoryMonitor monitor;

  public EditMonitorAction(EventContext context, String operationId, JTable table, MonitorTableModel tableModel) {
    super(context, name, description);
    Assert.notNull(table);
    this.table = table;
    Assert.notNull(tableModel);
    this.monitorPanel = tableModel;
    Assert.notNull(operationId);
    this.operationId = operationId;
    JFrame frame = Registry.getFrame();
    operation = new MonitorStoreTask(
      new IndeterminateProgressDialog(frame, true),
      new ManagerErrorDialog(frame));
  }

  public void actionPerformed(ActionEvent actionEvent) {
    // The license is checked before the selection is read, so an unlicensed server blocks editing
    // even when a row is selected.
    if (!checkLicense()) {
      return;
    }
    selectedIndex = table.getSelectedRow();
    // getSelectedRow returns -1 when nothing is selected, and the action then does nothing.
    if (selectedIndex == -1) {
      return;
    }
    // Converts the view row to the underlying model row, so sorting does not change which monitor
    // is edited; for example, row 0 on screen may be base index 3 after a sort. The table's model
    // must be a SortableTableModel, or this cast fails.
    selectedIndex = ((SortableTableModel) table.getModel()).getBaseIndex(selectedIndex);
    // This local variable shadows the field and holds the original monitor, which fills the panel
    // and the dialog title.
    DirectoryMonitor monitor = monitorPanel.getMonitor(selectedIndex);
    MonitorEditPanel monitorEditPanel =
      new MonitorEditPanel(context, operationId, monitor);
    boolean canceled =
      showDialog(
        new StandardDialog(
          Registry.getFrame(),
          new StringResource(context, dialogTitle).toString(monitor.getName()),
          monitorEditPanel,
          context));
    if (canceled) {
      return;
    }
    // The field receives the newly built monitor, which onCompleted writes back at selectedIndex.
    this.monitor = monitorEditPanel.buildMonitor();
    operation.configure(this, operationId, this.monitor);
  }

  public void onCompleted(MonitorStoreTask operation) {
    monitorPanel.setMonitor(selectedIndex, monitor);
  }

  public void onCancelled(MonitorStoreTask operation) {
  }

  private boolean showDialog(StandardDialog d) {
    d.setVisible(true);
    d.dispose();
    return d.isCanceled();
  }

  /**
   * Returns true only when the server allows the directory monitor service. A refusal shows the
   * license type, and any exception is reported through an error event; both return false.
   */
  private boolean checkLicense() {
    try {
      if (Registry.getServerParameters().allowsDescriptor(DirectoryMonitorServiceDescriptor.class)) {
        return true;
      }
      showLicenseNotice(Registry.getServerParameters().getLicense().getType());
    } catch (Throwable t) {
      new ErrorEvent(context, t, true).fire();
    }
    return false;
  }

  private void showLicenseNotice(String licenseType) {
    new Notification(context, notificationTitle, notificationMessage).show(licenseType);
  }

    /**
     * Returns the characters of src; only a one-character input is altered, by XORing its char
     * with 78.
     */
    private static char[] toMaskedChars(String src) {
        char[] buf = src.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 78;
        }
        return buf;
    }

    // Decodes an encoded string literal with a repeating five-value XOR key.
    private static String xorToString(char[] buf) {
        // Position modulo 5 picks the key value; for example, index 8 uses 8 % 5 = 3, which is 58.
        for (int i = 0, len = buf.length; i < len; i++) {
            char xor;
            switch (i % 5) {
                case 0:
                    xor = 4;
                    break;
                case 1:
                    xor = 10;
                    break;
                case 2:
                    xor = 4;
                    break;
                case 3:
                    xor = 58;
                    break;
                default:
                    xor = 78;
                    break;
            }
            buf[i] ^= xor;
        }
        return new String(buf).intern();
    }
}
