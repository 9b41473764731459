/*
 * Closes the LogViewerDialog when its window is about to close; other window events keep the empty
 * WindowAdapter defaults.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener extends WindowAdapter {

    private final LogViewerDialog logViewerDialog;

    DialogWindowListener(LogViewerDialog dialog) {
        logViewerDialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent windowevent) {
        logViewerDialog.close();
    }
}
