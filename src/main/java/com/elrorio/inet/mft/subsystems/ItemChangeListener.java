/*
 * Forwards every item selection change from an AWT item source to its ActionPanel, which then
 * refreshes its own state.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener implements ItemListener {

    final ActionPanel actionPanel;

    ItemChangeListener(ActionPanel actionPanel) {
        this.actionPanel = actionPanel;
    }

    public void itemStateChanged(ItemEvent e) {
        actionPanel.refreshState();
    }
}
