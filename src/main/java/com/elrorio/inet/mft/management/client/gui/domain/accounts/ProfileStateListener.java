/*
 * Listens to a selectable control on an AccountTemplateDialog and ignores deselection. On each
 * SELECTED event it refreshes the restrict directory, URL branding enablement and drop zone
 * enablement, in that order.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ProfileStateListener implements ItemListener {
    final AccountTemplateDialog panel;

    ProfileStateListener(AccountTemplateDialog p) {
        panel = p;
    }

    public void itemStateChanged(ItemEvent evt) {
        int changeType = evt.getStateChange();

        if (changeType == ItemEvent.SELECTED){
            panel.autoFillRestrictDir();
            panel.updateUrlBrandingEnabled();
            panel.updateDropZoneEnabled();
        }
    }
}
