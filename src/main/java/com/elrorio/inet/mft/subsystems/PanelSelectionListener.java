/*
 * Forwards every list selection change to the owning ContactListPanel so it refreshes its button
 * states. The event's contents are ignored.
 */
package com.elrorio.inet.mft.subsystems;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class PanelSelectionListener implements ListSelectionListener
{

    final ContactListPanel panel;

    PanelSelectionListener(ContactListPanel panel)
    {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        panel.updateButtonStates();
    }
}
