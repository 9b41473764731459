/*
 * Closes the owning LogViewerDialog on any action event it receives and ignores the event; it
 * stays bound to that one dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewActionListener implements ActionListener {

    //Attributes

    final LogViewerDialog owner;

    //Constructors

    ViewActionListener(LogViewerDialog owner) {
        this.owner = owner;
    }

    //ActionListener implementation

    public void actionPerformed(ActionEvent ignored) {
        owner.close();
    }
}
