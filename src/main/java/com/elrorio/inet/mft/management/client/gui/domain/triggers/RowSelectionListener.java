/*
 * On each selection change in the owner's table, enables the add, copy and remove actions when a
 * row is selected. The run button is enabled only when that row is also editable.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener
    implements ListSelectionListener
{

    public void valueChanged(ListSelectionEvent e)
    {
        int row = owner.table.getSelectedRow();
        boolean exists = row != -1;
        owner.addDialogAction.setEnabled(exists);
        owner.copyAction.setEnabled(exists);
        owner.removeAction.setEnabled(exists);
        // Short-circuit evaluation keeps isRowEditable from being called with -1.
        owner.runButton.setEnabled(exists && owner.isRowEditable(row));
    }

    final TriggerController owner;

    RowSelectionListener(TriggerController owner)
    {
        super();
        this.owner = owner;
    }
}
