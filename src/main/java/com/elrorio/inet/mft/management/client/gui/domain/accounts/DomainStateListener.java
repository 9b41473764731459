/*
 * Listens to a selectable control on an AccountPanel and ignores deselection. On each SELECTED
 * event it refreshes the restrict directory, the URL branding limit and the drop zone limit, in
 * that order.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DomainStateListener implements ItemListener {
    final AccountPanel panel;

    DomainStateListener(AccountPanel p) {
        panel = p;
    }

    public void itemStateChanged(ItemEvent evt) {
        int changeType = evt.getStateChange();

        if (changeType == ItemEvent.SELECTED){
            panel.autoFillRestrictDir();
            panel.updateUrlBrandingLimit();
            panel.updateDropZoneLimit();
        }
    }
}
