/*
 * Action listener that forwards every action event to the configuration dialog's onTest handler.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondaryActionListener implements ActionListener {

    SecondaryActionListener(SubsystemConfigDialog subsystemconfigdialog) {
        dialog = subsystemconfigdialog;
    }

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onTest();
    }

    final SubsystemConfigDialog dialog;
}
