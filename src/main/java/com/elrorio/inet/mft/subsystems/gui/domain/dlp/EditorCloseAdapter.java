/*
 * Routes a DlpRuleDialog's window close button to its onCancel, because the dialog's
 * DO_NOTHING_ON_CLOSE leaves closing to the listener.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EditorCloseAdapter extends WindowAdapter {

    final DlpRuleDialog owner;

    EditorCloseAdapter(DlpRuleDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onCancel();
    }
}
