package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LogSettingsOkListener implements ActionListener {
    final LogSettingsPanel3 owner;

    LogSettingsOkListener(LogSettingsPanel3 owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent ignored) {
        owner.onOk();
    }
}
