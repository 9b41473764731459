/*
 * Action listener for the viewer's save button. It calls the dialog's save, which reports the
 * dialog itself to the presenter through onAttach.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveButtonListener implements ActionListener {

    final LogViewerDialog dialog;

    SaveButtonListener(LogViewerDialog view) {
        dialog = view;
    }

    public void actionPerformed(ActionEvent actionevent) {
        dialog.save();
    }
}
