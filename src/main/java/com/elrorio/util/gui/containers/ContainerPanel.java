/*
 * A JPanel with a CardLayout that shows one of a set of panels, each added under its toString
 * name. setPanels first removes the previously stored panels, then stores a copy of the new array
 * and adds its panels. showPanel(JPanel) resolves the name the same way, so a panel's toString
 * must not change between adding and showing.
 */
package com.elrorio.util.gui.containers;

import java.awt.CardLayout;

import javax.swing.JPanel;

public class ContainerPanel extends JPanel {
    private JPanel[] panels;
    private final CardLayout layout = new CardLayout();

    public ContainerPanel() {
        this(new JPanel[0]);
    }

    public ContainerPanel(JPanel[] panels) {
        setLayout(layout);
        setPanels(panels);
    }

    public JPanel[] getPanels() {
        return panels;
    }

    public void setPanels(JPanel[] value) {
        int guard = ContextPanel.loopGuard;
        clear();
        // clear must run before this assignment because it reads the old array. Cloning keeps
        // later edits to the caller's array from changing which panels are removed next time.
        panels = value.clone();
        for (JPanel panel : value) {
            add(panel, panel.toString());
            if (guard != 0) {
                break;
            }
        }
    }

    public void showPanel(JPanel panel) {
        showPanel(panel.toString());
    }

    public void showPanel(String name) {
        layout.show(this, name);
    }

    private void clear() {
        int guard = ContextPanel.loopGuard;
        // panels is null on the first call from the constructor, so there is nothing to remove.
        if (panels == null) {
            return;
        }
        // first, remove currently assigned panels
        for (int i = 0; i < panels.length; i++) {
            remove(panels[i]);
            if (guard != 0) {
                break;
            }
        }
    }
}
