package com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Every click calls toggleSelected, which ignores it unless a flag cell is selected.
 */
class TableMouseListener extends MouseAdapter {

    final AutoStartPanel panel;

    TableMouseListener(AutoStartPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        panel.toggleSelected();
    }
}
