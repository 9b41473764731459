/*
 * A window listener that calls the owning CredentialsDialog's onOk when the user closes the
 * window, so closing the window acts like confirming the dialog.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EditorWindowClosingAdapter extends WindowAdapter {

    final CredentialsDialog owner;

    EditorWindowClosingAdapter(CredentialsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onOk();
    }
}
