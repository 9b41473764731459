/*
 * Keeps the file log panel's size spinner enabled only while its size radio button is selected,
 * re-checking on every change event.
 */
package com.elrorio.inet.mft.management.client.gui.domain.logging.panels;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ToggleListener implements ChangeListener {

    final FileLogServicePanel panel;

    ToggleListener(FileLogServicePanel panel) {
        this.panel = panel;
    }

    public void stateChanged(ChangeEvent event) {
        // Reads both fields from the panel on each event, so the panel's widgets must exist before
        // this listener fires.
        panel.sizeSpinner.setEnabled(panel.sizeRadio.isSelected());
    }

}
