/*
 * Calls KeyManagerPanel.requestPrint when its action fires, which hands the panel to the panel's
 * PrintRequestHandler.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseButtonListener
    implements ActionListener
{

    final KeyManagerPanel panel;

    CloseButtonListener(KeyManagerPanel keymanagerpanel)
    {
        panel = keymanagerpanel;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        panel.requestPrint();
    }
}
