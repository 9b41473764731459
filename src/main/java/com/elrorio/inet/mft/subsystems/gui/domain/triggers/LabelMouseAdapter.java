/*
 * Passes each mouse click to TriggerEditorDialog.onLabelClicked with the event source cast to
 * JLabel, so this adapter must only be attached to JLabels.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

class LabelMouseAdapter extends MouseAdapter {

    final TriggerEditorDialog owner;

    LabelMouseAdapter(TriggerEditorDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        owner.onLabelClicked((JLabel) event.getSource());
    }

}
