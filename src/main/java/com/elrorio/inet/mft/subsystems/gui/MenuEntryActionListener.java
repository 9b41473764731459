/*
 * Action listener that forwards every event it receives to its owning MenuEntry's performAction
 * and ignores the event object.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MenuEntryActionListener implements ActionListener {

    final MenuEntry owner;

    MenuEntryActionListener(MenuEntry owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.performAction();
    }

}
