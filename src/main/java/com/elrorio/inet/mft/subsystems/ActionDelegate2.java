/*
 * Forwards each AWT action event to the stored panel's openPartner call, ignoring the event
 * itself; the panel is fixed at construction.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDelegate2 implements ActionListener {
    final TradingPartnerPanel panel;

    ActionDelegate2(TradingPartnerPanel tradingpartnerpanel) {
        super();
        panel = tradingpartnerpanel;
    }

    public void actionPerformed(ActionEvent actionevent) {
        panel.openPartner();
    }
}
