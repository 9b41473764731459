/*
 * Forwards every list selection change to the owning WebThemePanel so it refreshes its button
 * states. The event's contents are ignored.
 */
package com.elrorio.inet.mft.subsystems;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ItemSelectionListener implements ListSelectionListener
{

    final WebThemePanel panel;

    ItemSelectionListener(WebThemePanel panel)
    {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        panel.updateButtonStates();
    }
}
