/*
 * Re-evaluates the Disconnect button on every change of the table's selection, so it is enabled
 * only while a row is selected.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SessionSelectionListener implements ListSelectionListener {
    final SessionsPanel panel;

    SessionSelectionListener(SessionsPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        panel.updateButtons();
    }
}
