/*
 * Routes Close-button presses to AboutDialog.notifyClose, the same path the window close box uses.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.about;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseButtonListener
        implements ActionListener {

    final AboutDialog owner;


    CloseButtonListener(AboutDialog owner) {
        this.owner = owner;
    }


    public void actionPerformed(ActionEvent event) {
        owner.notifyClose();
    }
}
