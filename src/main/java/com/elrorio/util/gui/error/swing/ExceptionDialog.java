package com.elrorio.util.gui.error.swing;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.error.ExceptionView;

import java.awt.Component;

/**
 * A modal dialog of an exception: its message, with the details shown on demand. Subclasses give its texts.
 */
public abstract class ExceptionDialog extends DetailsDialog implements ExceptionView {
    private Listener listener;

    protected ExceptionDialog(Component parent) {
        super(parent);
    }

    public void open(Listener listener, String message, String details) {
        Assert.notNull(listener);
        this.listener = listener;
        messageLabel.setText(message);
        initI18n();
        detailsArea.setText(details);
        setDetailsVisible(false);
        showDialog();
    }

    public void close() {
        hideDialog();
    }

    void closed() {
        listener.onClose(this);
    }

    /**
     * Sets the dialog's title and texts; may replace the message with a fixed one.
     */
    protected abstract void initI18n();
}
