package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.event.EventContext;

import javax.swing.JButton;

/**
 * A button that inserts a variable into the text field which had the focus just before it.
 */
public class FocusButton extends JButton {
    public FocusButton(EventContext context, String[] names) {
        // The button's text and behaviour come from the action over the given variable names.
        super(new VariableInsertAction(context, names));
        addFocusListener(new ActionFocusListener(this));
    }
}
