/*
 * Mouse listener that treats a double click as confirmation and calls the SelectionDialog's OK
 * action.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickListener extends MouseAdapter {

    final SelectionDialog selectionDialog;

    DoubleClickListener(SelectionDialog selectionDialog) {
        super();
        this.selectionDialog = selectionDialog;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        int clicksCount = e.getClickCount();
        // Any click count of two or more counts, so a triple click also confirms.
        if (clicksCount >= 2) {
            selectionDialog.onOKAction();
        }
    }
}
