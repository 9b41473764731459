/*
 * Keeps a VariableInsertAction aimed at the last focused component: when the button gains focus,
 * the action's target becomes the component that focus came from.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ActionFocusListener extends FocusAdapter {
    final FocusButton focusButton;

    ActionFocusListener(FocusButton focusButton) {
        super();
        this.focusButton = focusButton;
    }

    @Override
    public void focusGained(FocusEvent e) {
        VariableInsertAction action = (VariableInsertAction) focusButton.getAction();
        action.setTarget(e.getOppositeComponent());
    }
}
