/*
 * Forwards every list-selection change on a table or list to the ActionPanel's onSelectionChanged,
 * including intermediate adjusting events.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener implements ListSelectionListener {

    final ActionPanel panel;

    SelectionChangeListener(ActionPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        panel.onSelectionChanged();
    }

}
