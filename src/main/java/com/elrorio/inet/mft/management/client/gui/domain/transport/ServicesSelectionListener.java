/*
 * Enables the owning DomainPanel's edit and remove actions exactly when its service table has a
 * selected row, updating them on every selection change. It reads the panel's fields directly, so
 * they must be set before the first event arrives.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ServicesSelectionListener implements ListSelectionListener {

    ServicesSelectionListener(DomainPanel owner) {
        this.owner = owner;
    }

    final DomainPanel owner;

    public void valueChanged(ListSelectionEvent e) {
        boolean ready = owner.serviceTable.getSelectedRow() != -1;
        owner.editAction.setEnabled(ready);
        owner.removeAction.setEnabled(ready);
    }

}
