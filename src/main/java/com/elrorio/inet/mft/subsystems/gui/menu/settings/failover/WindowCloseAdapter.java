/*
 * Treats closing the rule editor window as a cancel by calling notifyCancel on the owning dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {
    final RuleEditorDialog owner;
    WindowCloseAdapter(RuleEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.notifyCancel();
    }
}
