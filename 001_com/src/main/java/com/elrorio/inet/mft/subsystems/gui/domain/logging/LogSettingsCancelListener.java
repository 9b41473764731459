package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LogSettingsCancelListener implements ActionListener {
    final LogSettingsPanel3 owner;

    LogSettingsCancelListener(LogSettingsPanel3 owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent ignored) {
        owner.onCancel();
    }
}
