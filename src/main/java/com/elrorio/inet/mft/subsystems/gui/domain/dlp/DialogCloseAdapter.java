/*
 * Turns a window-closing request into a call to the owning RuleEditorDialog's onCancel, so closing
 * the window follows the cancel path.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseAdapter extends WindowAdapter {

    final RuleEditorDialog owner;

    DialogCloseAdapter(RuleEditorDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onCancel();
    }
}
