/*
 * List selection listener that, on every selection change, asks the trading partner panel to
 * update its buttons.
 */
package com.elrorio.inet.mft.subsystems;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionHandler implements ListSelectionListener {
	
	final TradingPartnerPanel panel;
	
	SelectionHandler(TradingPartnerPanel panel) {
		this.panel = panel;
	}

	public void valueChanged(ListSelectionEvent evt) {
		panel.updateButtons();
	}
}
