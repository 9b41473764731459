/*
 * Handles a window-closing request by calling onCancelPressed on the owning IPAccessRuleDialog;
 * every other window event falls through to the inherited WindowAdapter methods, which do nothing.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ManagerAccessCloseAdapter extends WindowAdapter {
    final IPAccessRuleDialog owner;

    ManagerAccessCloseAdapter(IPAccessRuleDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onCancelPressed();
    }

}
