/*
 * Turns the window's close request into AboutDialog.notifyClose, because the dialog does nothing
 * on close by itself.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.about;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AboutWindowListener
        extends WindowAdapter {

    final AboutDialog owner;

    AboutWindowListener(AboutDialog owner) {
        this.owner = owner;
    }


    @Override
    public void windowClosing(WindowEvent e) {
        owner.notifyClose();
    }
}
