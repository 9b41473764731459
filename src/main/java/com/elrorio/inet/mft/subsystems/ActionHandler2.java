/*
 * Forwards every action event, ignoring its details, to the trading partner panel's addPartner
 * method.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionHandler2 implements ActionListener {
	
	final TradingPartnerPanel panel;
	
	ActionHandler2(TradingPartnerPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent evt) {
		panel.addPartner();
	}
}
