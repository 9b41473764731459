/*
 * A JPanel that acts as a tree node for a LoggingTab and forwards the id, text and icon to it.
 * toString returns the same text, so default renderers show the tab's text.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.JPanel;

class LogTreeItem extends JPanel implements Identifiable, TreeItem {
    final LoggingTab outer;

    private LogTreeItem(LoggingTab loggingTab) {
        outer = loggingTab;
    }

    public String getId() {
        return outer.uniqueId;
    }

    public String getText() {
        return outer.getText();
    }

    public Icon getIcon() {
        return outer.getIcon();
    }

    @Override
    public String toString() {
        return getText();
    }

    /**
     * Package-visible entry point; the ConstructorMarker is ignored.
     */
    LogTreeItem(LoggingTab loggingTab, ConstructorMarker marker) {
        this(loggingTab);
    }
}
