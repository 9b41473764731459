/*
 * Routes a button's action event to DropZoneListPanel.onDelete; the event itself is ignored, so
 * any source wired to this listener triggers that same call.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FourthButtonListener implements ActionListener
{
    final DropZoneListPanel panel;

    FourthButtonListener( DropZoneListPanel panel )
    {
        this.panel = panel;
    }

    public void actionPerformed( java.awt.event.ActionEvent actionevent )
    {
        panel.onDelete();
    }
}
