/*
 * Relays every table selection change, including adjusting events, to
 * DlpRulesPanel.onSelectionChanged.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DlpSelectionListener implements ListSelectionListener {

    final DlpRulesPanel panel;

    DlpSelectionListener(DlpRulesPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        panel.onSelectionChanged();
    }

}
