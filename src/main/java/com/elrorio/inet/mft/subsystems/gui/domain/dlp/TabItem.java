/*
 * A panel that stands for a DlpTab in the tree and delegates its id, text and icon to that tab.
 * toString returns the same text, so a renderer that relies on toString shows the tab's title.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.JPanel;

class TabItem extends JPanel implements Identifiable, TreeItem {
    final DlpTab dlpTab;


    TabItem(DlpTab dlpTab) {
        this.dlpTab = dlpTab;
    }

    public String getId() {
        return dlpTab.uniqueId;
    }

    public String getText() {
        return dlpTab.getText();
    }

    public Icon getIcon() {
        return dlpTab.getIcon();
    }

    @Override
    public String toString() {
        return getText();
    }
}
