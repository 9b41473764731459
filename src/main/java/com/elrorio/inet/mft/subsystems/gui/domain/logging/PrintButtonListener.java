/*
 * Action listener for the viewer's print button. It calls the dialog's print, which passes a
 * printable of its text pane to the presenter.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintButtonListener implements ActionListener {

    final LogViewerDialog dialog;

    PrintButtonListener(LogViewerDialog view) {
        dialog = view;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.print();
    }
}
