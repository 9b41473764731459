/*
 * Shows the card in the ResourceTypePanel's card panel that has the name of the changed item's
 * toString value. Each card must therefore be registered under exactly that string.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CardSwitchListener implements ItemListener {
    final ResourceTypePanel panel;

    CardSwitchListener(ResourceTypePanel panel) {
        this.panel = panel;
    }


    public void itemStateChanged(ItemEvent itemEvent) {
        ((CardLayout) panel.cardPanel.getLayout()).show(panel.cardPanel, itemEvent.getItem().toString());
    }
}
