/*
 * When the watched window is asked to close, calls onCancel on the owning TriggerEditorDialog, so
 * a frame close counts as a cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LabelWindowAdapter extends WindowAdapter {

    final TriggerEditorDialog owner;

    LabelWindowAdapter(TriggerEditorDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onCancel();
    }

}
