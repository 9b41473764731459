package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SubsystemActionListener implements ActionListener {

    final PromptDialog dialog;

    SubsystemActionListener(PromptDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Every action event, whatever its source or command, triggers onApply.
     */
    public void actionPerformed(ActionEvent e) {
        dialog.onApply();
    }
}
