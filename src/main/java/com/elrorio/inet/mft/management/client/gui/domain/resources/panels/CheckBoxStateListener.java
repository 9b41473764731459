/*
 * Calls AftpReverseProxyPanel's refresh on every item state change, for selecting and deselecting
 * alike, without checking the new state.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CheckBoxStateListener implements ItemListener {
    final AftpReverseProxyPanel panel;

    CheckBoxStateListener(AftpReverseProxyPanel panel) {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent event) {
        panel.refresh();
    }
}
