package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddButtonListener implements ActionListener {
    final TradingPartnerPanel panel;

    AddButtonListener(TradingPartnerPanel panel) {
        this.panel = panel;
    }

    /**
     * The test button is wired to test a partner on the panel.
     */
    public void actionPerformed(ActionEvent event) {
        panel.testPartner();
    }
}
