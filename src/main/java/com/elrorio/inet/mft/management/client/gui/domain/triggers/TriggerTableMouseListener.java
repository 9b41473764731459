/*
 * Toggles the selected trigger's enabled flag on a left-button double click while the enabled
 * column is selected, then refreshes the table and selects the same row again, matching the
 * space-key handling in TriggerTableKeyListener.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.workflow.Trigger;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class TriggerTableMouseListener extends MouseAdapter {

    final TriggerController controller;

    TriggerTableMouseListener(TriggerController controller) {
        this.controller = controller;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // Other buttons are ignored and exactly two clicks are required, so single clicks and
        // triple clicks do nothing.
        if (!SwingUtilities.isLeftMouseButton(event) || (event.getClickCount() != 2)) {
            return;
        }

        int row = controller.table.getSelectedRow();
        int column = controller.table.getSelectedColumn();

        // column 2 holds the enabled flag
        if ((row == -1) || (column != 2)) {
            return;
        }

        Trigger trigger = controller.triggerModel.getTrigger(row);
        // The Trigger is changed in place; the model keeps the same object in that row.
        trigger.setEnabled(!trigger.isEnabled());

        controller.triggerModel.fireTableDataChanged();

        // Needed because the full data-changed event clears the table's selection.
        controller.table.getSelectionModel().setSelectionInterval(row, row);
    }
}
