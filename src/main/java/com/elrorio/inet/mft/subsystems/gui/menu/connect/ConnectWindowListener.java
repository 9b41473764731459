/*
 * Turns a close request on the ConnectDialog window into a call to its onCancel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ConnectWindowListener
        extends WindowAdapter {

    final ConnectDialog owner;

    ConnectWindowListener(ConnectDialog connectDialog) {
        owner = connectDialog;
    }


    @Override
    public void windowClosing(WindowEvent e) {
        owner.onCancel();
    }
}
