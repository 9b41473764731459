package com.elrorio.util.gui.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * Keeps two groups of check boxes exclusive: selecting a box of one group clears the boxes of the other.
 */
public class BoxController implements ItemListener {
    private final JCheckBox[] first;
    private final JCheckBox[] second;

    /**
     * The arrays are kept as given; boxes in the same group may be checked together.
     */
    public BoxController(JCheckBox[] first, JCheckBox[] second) {
        this.first = first;
        this.second = second;
        for (JCheckBox box : first) {
            box.addItemListener(this);
        }
        for (JCheckBox box : second) {
            box.addItemListener(this);
        }
    }

    public void itemStateChanged(ItemEvent event) {
        // The deselections made below fire DESELECTED, which returns here, so they cause no loop.
        if (event.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        // An item not found in the first group is taken to be in the second.
        JCheckBox[] other = contains(first, event.getItem()) ? second : first;
        for (JCheckBox box : other) {
            box.setSelected(false);
        }
    }

    private static boolean contains(JCheckBox[] boxes, Object item) {
        for (JCheckBox box : boxes) {
            if (box == item) {
                return true;
            }
        }
        return false;
    }
}
