/*
 * Treats closing the window as a cancel: windowClosing calls the LogDialog's onCancel, while other
 * window events keep WindowAdapter's no-op behavior.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

    private final LogDialog logDialog;

    WindowCloseListener(LogDialog logDialog) {
        this.logDialog = logDialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        logDialog.onCancel();
    }
}
