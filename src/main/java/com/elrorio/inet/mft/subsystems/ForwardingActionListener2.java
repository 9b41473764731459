/*
 * Ignores the event itself and just calls renamePartner on the owning TradingPartnerPanel when any
 * action fires.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingActionListener2 implements ActionListener {
	final TradingPartnerPanel owner;

	ForwardingActionListener2(TradingPartnerPanel owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.renamePartner();
	}
}
