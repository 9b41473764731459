/*
 * Action listener that forwards every action event to the configuration dialog's onSave handler
 * and ignores the event's contents.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OuterTriggerListener implements ActionListener {

    OuterTriggerListener(SubsystemConfigDialog subsystemconfigdialog) {
        dialog = subsystemconfigdialog;
    }

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onSave();
    }

    final SubsystemConfigDialog dialog;
}
