/*
 * Calls the LogPanel's showSelectedCard for every item event, whether the item was selected or
 * deselected.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener implements ItemListener {

    private final LogPanel logPanel;

    ItemChangeListener(LogPanel logPanel) {
        this.logPanel = logPanel;
    }

    public void itemStateChanged(ItemEvent itemevent) {
        logPanel.showSelectedCard();
    }
}
