/*
 * Forwards each hyperlink event from the help pane to PhoneFactorPanel.openLink, which ignores
 * everything except activated links and opens those in a browser.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkHandler implements HyperlinkListener {
    final PhoneFactorPanel panel;

    HyperlinkHandler(PhoneFactorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        panel.openLink(e);
    }
}
