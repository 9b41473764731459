/*
 * Action listener that ignores the event's details and forwards every action to onConnect on the
 * dialog it was built with.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder
implements ActionListener {
    final SubsystemConfigDialog outer;

    ActionForwarder(SubsystemConfigDialog dialog) {
        this.outer = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        this.outer.onConnect();
    }
}
