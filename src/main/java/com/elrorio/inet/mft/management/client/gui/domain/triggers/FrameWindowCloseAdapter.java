/*
 * Routes a window-closing request on a TextInputDialog to its onEscape handler, so the close
 * button and Escape take one path.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FrameWindowCloseAdapter extends WindowAdapter {

    final TextInputDialog dialog;

    FrameWindowCloseAdapter(TextInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.onEscape();
    }
}
