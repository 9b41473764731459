/*
 * Routes window-closing events to TemplateDialog.onWindowClosing, so closing from the title bar
 * follows the same cancel path as the Cancel button.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {

    final TemplateDialog templateDialog;

    WindowCloseAdapter(TemplateDialog templateDialog) {
        this.templateDialog = templateDialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        templateDialog.onWindowClosing();
    }
}
