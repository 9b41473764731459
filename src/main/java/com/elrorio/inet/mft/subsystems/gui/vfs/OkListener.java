package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener implements ActionListener {
    final KeySelectionDialog dialog;

    OkListener(KeySelectionDialog md) {
        this.dialog = md;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        this.dialog.onOk();
    }
}
