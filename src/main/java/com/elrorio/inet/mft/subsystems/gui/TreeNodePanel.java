package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Panel that serves as a tree item for a DefaultTabbedItem by forwarding the name, text and icon
 * to its owner. Because every call reads the owner again, changes on the owner show up without any
 * update to this panel.
 */
class TreeNodePanel extends JPanel implements Identifiable, TreeItem {

    final DefaultTabbedItem owner;

    TreeNodePanel(DefaultTabbedItem owner) {
        this.owner = owner;
    }

    /**
     * The owner's name serves as the id, not its display text.
     */
    public String getId() {
        return owner.getName();
    }

    public String getText() {
        return owner.getText();
    }

    public Icon getIcon() {
        return owner.getIcon();
    }

    /**
     * Returns the display text, so components that render items through toString show the same
     * label as getText.
     */
    @Override
    public String toString() {
        return getText();
    }

}
