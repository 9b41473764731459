/*
 * Makes closing the window run the same handler as the panel's action button, so both paths end in
 * one place.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window close handler.
 */
class CloseWindowAdapter extends WindowAdapter {

    final ActionPanel panel;

    CloseWindowAdapter(ActionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        panel.onActionButton();
    }
}
