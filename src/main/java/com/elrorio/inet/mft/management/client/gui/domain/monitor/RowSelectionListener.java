/*
 * Keeps the monitor panel's edit and delete actions enabled only while its monitor table has a
 * selected row, checking the selection on every change.
 */
package com.elrorio.inet.mft.management.client.gui.domain.monitor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener
  implements ListSelectionListener
{
  final MonitorManagerPanel panel;

  RowSelectionListener(MonitorManagerPanel monitorManagerPanel) {
    panel = monitorManagerPanel;
  }

  public void valueChanged(ListSelectionEvent e) {
    boolean flag = panel.monitorTable.getSelectedRow() != -1;
    panel.editAction.setEnabled(flag);
    panel.deleteAction.setEnabled(flag);
  }
}
