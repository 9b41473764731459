/*
 * Routes a button's action event to DropZoneListPanel.onAdd; the event itself is ignored, so any
 * source wired to this listener triggers the same panel call.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstButtonListener implements ActionListener
{
    final DropZoneListPanel panel;

    FirstButtonListener( DropZoneListPanel panel )
    {
        this.panel = panel;
    }

    public void actionPerformed( ActionEvent actionevent )
    {
        panel.onAdd();
    }
}
