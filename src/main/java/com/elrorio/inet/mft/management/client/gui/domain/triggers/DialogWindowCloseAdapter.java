/*
 * Routes a window-closing request on a TriggerDialog to its onEscape handler, so the window's
 * close button and Escape take the same path.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowCloseAdapter extends WindowAdapter {

    final TriggerDialog dialog;

    DialogWindowCloseAdapter(TriggerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.onEscape();
    }
}
