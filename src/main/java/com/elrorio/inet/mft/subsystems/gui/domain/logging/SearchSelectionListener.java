/*
 * Forwards every table selection change to the panel's updateButtons, so button states follow the
 * selected row.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SearchSelectionListener implements ListSelectionListener {
	final LogSearchPanel2 owner;

    SearchSelectionListener(LogSearchPanel2 owner)
    {
        this.owner = owner;
    }

    /**
     * Also fires while a selection is still adjusting; updateButtons is simply run again each
     * time.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        owner.updateButtons();
    }
}
