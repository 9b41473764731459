package com.elrorio.util.gui.tools;

import javax.swing.Icon;

/**
 * A component shown as a node of a navigation tree.
 */
public interface TreeItem {
    /**
     * The text and icon shown for this component's node.
     */
    String getText();

    Icon getIcon();
}
