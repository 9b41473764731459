/*
 * Action listener that ignores the event's details and makes the image dialog submit on every
 * action it receives.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener {

    final ImageDialog dialog;

    RefreshActionListener(ImageDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.submit();
    }
}
