/*
 * Forwards every action event, such as a Cancel button press, to ChooserOwner.cancel, which tells
 * the listener stored by show.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {

    final ChooserOwner owner;

    CancelActionListener(ChooserOwner owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.cancel();
    }
}
