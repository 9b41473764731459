/*
 * Deletes the monitor in the selected table row after the user confirms, by launching a delete
 * task with that monitor's name. The model index of the row is kept in a field, and when the task
 * reports completion through onCompleted, that index is removed from the table model. With no
 * selection, or a declined confirmation, nothing changes.
 */
package com.elrorio.inet.mft.management.client.gui.domain.monitor;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.subsystems.gui.operation.MonitorDeleteListener;
import com.elrorio.inet.mft.subsystems.gui.operation.MonitorDeleteTask;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.SortableTableModel;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JTable;

final class RemoveMonitorAction extends ContextAction implements MonitorDeleteListener {

  private final static String name = xorToString(toMaskedChars(""));
  private final static String description = xorToString(toMaskedChars(""));
  private final static String confirmTitle = xorToString(toMaskedChars(""));
  private final static String confirmMessage = xorToString(toMaskedChars(""));

  private final JTable table;
  private final MonitorTableModel monitorPanel;
  private final String operationId;
  private final MonitorDeleteTask operation;

  /**
   * Model index captured in actionPerformed; onCompleted removes this index, so it refers to the
   * row chosen when the task was launched.
   */
  private int selectedIndex;

  public RemoveMonitorAction(EventContext eventContext, String operationId, JTable table, MonitorTableModel monitorTableModel) {
    super(eventContext, name, description);
    Assert.notNull(table);
    this.table = table;
    Assert.notNull(monitorTableModel);
    this.monitorPanel = monitorTableModel;
    Assert.notNull(operationId);
    this.operationId = operationId;
    JFrame frame = Registry.getFrame();
    operation = new MonitorDeleteTask(
      new IndeterminateProgressDialog(frame, true),
      new ManagerErrorDialog(frame));
  }

  public void actionPerformed(ActionEvent actionEvent) {
    selectedIndex = table.getSelectedRow();
    // -1 means no row is selected.
    if (selectedIndex == -1) {
      return;
    }
    // Maps the view row to the model row so that a sorted table still deletes the monitor the user
    // clicked; the model must be a SortableTableModel.
    selectedIndex = ((SortableTableModel) table.getModel()).getBaseIndex(selectedIndex);
    DirectoryMonitor directoryMonitor = monitorPanel.getMonitor(selectedIndex);
    boolean shouldDelete = confirm(directoryMonitor);
    if (!shouldDelete) {
      return;
    }
    // The task identifies the monitor by name, while the local removal in onCompleted uses the
    // stored index.
    operation.launch(this, operationId, directoryMonitor.getName());
  }

  public void onCompleted(MonitorDeleteTask monitorDeleteTask) {
    monitorPanel.removeMonitor(selectedIndex);
  }

  public void onCancelled(MonitorDeleteTask monitorDeleteTask) {
  }

  /**
   * Shows a confirmation with the monitor name as its argument and returns the user's answer;
   * false ends the action in the caller.
   */
  private boolean confirm(DirectoryMonitor monitor) {
    Confirmation confirmation =
      new Confirmation(context, confirmTitle, confirmMessage);
    return confirmation.show(monitor.getName());
  }

    /**
     * Returns the characters of src; only a one-character input is altered, by XORing its char
     * with 77.
     */
    private static char[] toMaskedChars(String src) {
        char[] buf = src.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 77;
        }
        return buf;
    }

    // Decodes an encoded string literal with a repeating five-value XOR key.
    private static String xorToString(char[] buf) {
        // Position modulo 5 picks the key value; for example, index 5 wraps to case 0 and uses
        // 127.
        for (int i = 0, len = buf.length; i < len; i++) {
            char xor;
            switch (i % 5) {
                case 0:
                    xor = 127;
                    break;
                case 1:
                    xor = 25;
                    break;
                case 2:
                    xor = 77;
                    break;
                case 3:
                    xor = 24;
                    break;
                default:
                    xor = 77;
                    break;
            }
            buf[i] ^= xor;
        }
        return new String(buf).intern();
    }
}
