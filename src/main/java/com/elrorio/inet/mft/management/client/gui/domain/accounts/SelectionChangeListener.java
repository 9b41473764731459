package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener implements ListSelectionListener {

    final AccountListPanel al;

    SelectionChangeListener(AccountListPanel al) {
        this.al = al;
    }

    public void valueChanged(ListSelectionEvent evt) {
        // JTable reports -1 when no row is selected; all four buttons act on the selected row.
        boolean selected = al.table.getSelectedRow() != -1;
        al.removeButton.setEnabled(selected);
        al.previewButton.setEnabled(selected);
        al.propertiesButton.setEnabled(selected);
        al.copyButton.setEnabled(selected);
    }

}
