/*
 * Calls FtpResourcePanel's onRefresh on each item state change, whether the item became selected
 * or deselected.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ToggleStateListener implements ItemListener {
    final FtpResourcePanel panel;

    ToggleStateListener(FtpResourcePanel panel) {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent event) {
        panel.onRefresh();
    }
}
