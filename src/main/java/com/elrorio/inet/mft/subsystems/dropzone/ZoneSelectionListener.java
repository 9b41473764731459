/*
 * Refreshes the panel's buttons on every list selection change, including intermediate events
 * fired while a selection is still adjusting, because valueIsAdjusting is never checked.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ZoneSelectionListener implements ListSelectionListener
{
    final DropZoneListPanel panel;

    ZoneSelectionListener( DropZoneListPanel panel )
    {
        this.panel = panel;
    }

    public void valueChanged( ListSelectionEvent listselectionevent )
    {
        panel.updateButtons();
    }
}
