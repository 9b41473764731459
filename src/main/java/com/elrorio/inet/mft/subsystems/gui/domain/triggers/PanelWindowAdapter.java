/*
 * When the watched window is asked to close, calls onWindowClosing on the owning TriggerDialog;
 * every other window event is left unhandled.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PanelWindowAdapter extends WindowAdapter {

    final TriggerDialog owner;

    PanelWindowAdapter(TriggerDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onWindowClosing();
    }

}
