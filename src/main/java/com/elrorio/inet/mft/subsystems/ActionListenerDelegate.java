/*
 * Forwards every action event it receives to the cancel handler of the SubsystemConfigDialog given
 * at construction; the event's own contents are ignored.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionListenerDelegate implements ActionListener {

    final SubsystemConfigDialog dialog;

    ActionListenerDelegate(SubsystemConfigDialog subsystemconfigdialog) {
        dialog = subsystemconfigdialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onCancel();
    }
}
