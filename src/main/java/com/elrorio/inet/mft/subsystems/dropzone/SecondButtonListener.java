/*
 * Routes a button's action event to DropZoneListPanel.onEdit; the event itself is ignored, so any
 * source wired to this listener triggers that same panel call.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondButtonListener implements ActionListener
{
    final DropZoneListPanel panel;

    SecondButtonListener( DropZoneListPanel panel )
    {
        this.panel = panel;
    }

    public void actionPerformed( java.awt.event.ActionEvent actionevent )
    {
        panel.onEdit();
    }
}
