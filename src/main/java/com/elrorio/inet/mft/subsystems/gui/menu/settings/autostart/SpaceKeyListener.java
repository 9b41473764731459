/*
 * Toggles the selected entry's flag when a space character is typed in the table; keyTyped
 * compares characters, so every other key is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SpaceKeyListener extends KeyAdapter {

    final AutoStartPanel panel;

    SpaceKeyListener(AutoStartPanel panel) {
        this.panel = panel;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        if (e.getKeyChar() == ' ') {
            panel.toggleSelected();
        }
    }
}
