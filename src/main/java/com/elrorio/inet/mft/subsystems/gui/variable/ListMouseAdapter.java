/*
 * Passes every mouse click on the variable list to ChooserOwner.handleMouseClick, which confirms
 * the selection on a double-click.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ListMouseAdapter extends MouseAdapter {

    final ChooserOwner owner;

    ListMouseAdapter(ChooserOwner owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        owner.handleMouseClick(e);
    }
}
