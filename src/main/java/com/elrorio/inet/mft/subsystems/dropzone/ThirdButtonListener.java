/*
 * Routes a button's action event to DropZoneListPanel.onUpdate; the event itself is ignored, so
 * any source wired to this listener triggers that same call.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ThirdButtonListener implements ActionListener
{
    final DropZoneListPanel panel;

    ThirdButtonListener( DropZoneListPanel panel )
    {
        this.panel = panel;
    }

    public void actionPerformed( ActionEvent actionevent )
    {
        panel.onUpdate();
    }
}
