/*
 * Lets the space key toggle the enabled flag of the selected trigger while the enabled column is
 * selected, then refreshes the table and restores the row selection.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.workflow.Trigger;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TriggerTableKeyListener extends KeyAdapter {

    final TriggerController controller;

    TriggerTableKeyListener(TriggerController controller) {
        this.controller = controller;
    }

    @Override
    public void keyTyped(KeyEvent event) {
        // keyTyped delivers characters, so only a typed space acts and other keys are ignored.
        if (event.getKeyChar() != ' ') {
            return;
        }

        int row = controller.table.getSelectedRow();
        int column = controller.table.getSelectedColumn();

        // column 2 holds the enabled flag
        if ((row == -1) || (column != 2)) {
            return;
        }

        Trigger trigger = controller.triggerModel.getTrigger(row);
        // The trigger object is flipped in place, so the model shows the change without replacing
        // the row.
        trigger.setEnabled(!trigger.isEnabled());

        controller.triggerModel.fireTableDataChanged();

        // A full data-changed event clears the JTable selection, so the toggled row is selected
        // again.
        controller.table.getSelectionModel().setSelectionInterval(row, row);
    }
}
