package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Offers a list of variable names under its button and inserts the chosen one at the caret of the text field
 * that had the focus before the button.
 */
public class VariableInsertAction extends AbstractAction {
    private final EventContext context;
    private final String[] names;
    private Component target;

    public VariableInsertAction(EventContext context, String[] names) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(names);
        // The names are cloned, so later changes to the caller's array do not change the menu.
        this.names = names.clone();
    }

    public void setTarget(Component target) {
        this.target = target;
    }

    /**
     * Builds a fresh menu on each call. It is shown just below the source component, and not at
     * all when the event is null or its source is not a Component.
     */
    public void actionPerformed(ActionEvent event) {
        JPopupMenu menu = new JPopupMenu();
        for (final String name : names) {
            JMenuItem item = new JMenuItem(name);
            item.addActionListener(e -> insert(name));
            menu.add(item);
        }
        if (event != null && event.getSource() instanceof Component) {
            Component source = (Component) event.getSource();
            menu.show(source, 0, source.getHeight());
        }
    }

    /**
     * Returns false, with no change, when the target is unset, is not a text component, is
     * disabled or read-only, or when the caret is outside the document.
     */
    public boolean insert(String name) {
        if (!(target instanceof JTextComponent)) {
            return false;
        }
        JTextComponent field = (JTextComponent) target;
        if (!field.isEnabled() || !field.isEditable()) {
            return false;
        }
        int position = field.getCaretPosition();
        try {
            field.getDocument().insertString(position, name, null);
        } catch (BadLocationException e) {
            return false;
        }
        // Puts the caret after the inserted text. For example, caret 4 with a six-char name moves
        // it to 10. The focus goes back to the field because the menu took it.
        field.setCaretPosition(position + name.length());
        field.requestFocusInWindow();
        return true;
    }
}
