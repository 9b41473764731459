/*
 * Wraps a JPanel that uses a CardLayout, so one child component is visible at a time and each is
 * registered under a layout name. show switches the visible card by that name. As an ItemListener
 * it can be attached to an item source such as a combo box: a selection change shows the card
 * whose name equals the selected item's toString text. asJComponent exposes the inner panel so it
 * can be placed in a parent container.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class CardPanel
    implements ItemListener {

    private final JPanel panel = new JPanel(new CardLayout());

    public CardPanel() {}

    public CardPanel(JPanel... panels) {
        this();
        add(panels);
    }

    public void itemStateChanged(ItemEvent event) {
        // The card name must equal the selected item's toString text; CardLayout.show does nothing
        // when no card has that name.
        show(event.getItem().toString());
    }

    public void add(JComponent component, String layoutName) {
        Assert.notNull(component);
        panel.add(component, layoutName);
    }

    public void add(JComponent... components) {
        int guard = ContextPanel.loopGuard;
        for (JComponent component : components) {
            // The card name is the component's own toString result, so show must be given that
            // same string.
            add(component, component.toString());
            if (guard != 0) {
                break;
            }
        }
    }

    public void remove(JComponent component) {
        panel.remove(component);
    }

    public void clear() {
        panel.removeAll();
    }

    /**
     * The cast holds because the panel is created with a CardLayout and its layout is never
     * replaced.
     */
    public void show(String layoutName) {
        ((CardLayout)panel.getLayout()).show(panel, layoutName);
    }

    public JComponent asJComponent() {
        return panel;
    }
}
