/*
 * A component that stands for a DirectoryMonitorTab in a tree, taking its id, text and icon from
 * that tab; toString returns the text so default renderers show the label.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.monitor;

import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.JPanel;

class DirectoryMonitorTabItem extends JPanel implements Identifiable, TreeItem {
    final DirectoryMonitorTab tab;

    private DirectoryMonitorTabItem(DirectoryMonitorTab tab) {
        this.tab = tab;
    }

    public String getId() {
        return tab.identifier;
    }

    public String getText() {
        return tab.getText();
    }

    public Icon getIcon() {
        return tab.getIcon();
    }

    @Override
    public String toString() {
        return getText();
    }

    /**
     * The marker argument is ignored; the tab passes null.
     */
    DirectoryMonitorTabItem(DirectoryMonitorTab tab, DirectoryMonitorTabItemMarker marker) {
        this(tab);
    }
}
