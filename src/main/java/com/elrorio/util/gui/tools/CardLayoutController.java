package com.elrorio.util.gui.tools;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

/**
 * Shows the card of a card-layout panel that is named after the item just selected.
 */
public class CardLayoutController implements ItemListener {
    private final JPanel panel;

    /**
     * The panel must use a CardLayout, or itemStateChanged throws ClassCastException.
     */
    public CardLayoutController(JPanel panel) {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent event) {
        // A change fires both DESELECTED and SELECTED, so only the new item is shown; an unknown
        // card name leaves the panel unchanged.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            ((CardLayout) panel.getLayout()).show(panel, event.getItem().toString());
        }
    }
}
