/*
 * Passes the clicked radio button, taken from the event source, to
 * FileDescriptorPanel.updateEnabledState; the cast throws ClassCastException if the source is any
 * other kind of component.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class RadioButtonListener implements ActionListener {
    final FileDescriptorPanel owner;

    RadioButtonListener(FileDescriptorPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.updateEnabledState((JRadioButton)e.getSource());
    }
}
