package com.elrorio.util.gui.error.swing;

import com.elrorio.util.gui.error.ErrorView;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * A modal error message box; subclasses give its title and message.
 */
public abstract class ErrorDialog implements ErrorView {
    protected final Component parent;

    protected ErrorDialog(Component parent) {
        this.parent = parent;
    }

    public void open(Listener listener) {
        // Blocks until the user dismisses the box; a null parent uses the default frame.
        JOptionPane.showMessageDialog(parent, getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        listener.onClose(this);
    }

    /**
     * Nothing to do: the message box is already gone when the listener is told.
     */
    public void close() {
    }

    protected abstract String getTitle();

    protected abstract String getMessage();
}
