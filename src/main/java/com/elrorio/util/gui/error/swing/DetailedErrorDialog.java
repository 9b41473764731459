package com.elrorio.util.gui.error.swing;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A modal error dialog: a message, with details shown on demand. Subclasses give its texts from their resources.
 */
public abstract class DetailedErrorDialog extends DetailsDialog {
    protected final Resources resources;
    private Listener listener;

    protected DetailedErrorDialog(Component parent, Resources resources) {
        super(parent);
        Assert.notNull(resources);
        this.resources = resources;
        // Runs during construction, so subclass getters must not rely on subclass fields, which
        // are not yet set.
        init();
    }

    protected void init() {
        dialog.setTitle(getTitle());
        closeButton.setText(getCloseButtonText());
        closeButton.setMnemonic(getCloseButtonMnemonic());
        // Calls the subclass's show/hide details texts, so these too must work at construction.
        setDetailsVisible(false);
    }

    public void setMessage(String message) {
        messageLabel.setText(message);
    }

    public String getMessage() {
        return messageLabel.getText();
    }

    public void setDetails(String details) {
        detailsArea.setText(details);
    }

    public void setDetails(Throwable error) {
        StringWriter writer = new StringWriter();
        error.printStackTrace(new PrintWriter(writer));
        setDetails(writer.toString());
    }

    public String getDetails() {
        return detailsArea.getText();
    }

    /**
     * Shows the dialog; the listener is told when the user closes it, and hides it.
     */
    public void show(Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        showDialog();
    }

    public void hide() {
        hideDialog();
    }

    /**
     * Only notifies; the dialog stays open until hide is called.
     */
    void closed() {
        listener.onClose(this);
    }

    protected abstract String getTitle();

    protected abstract String getCloseButtonText();

    protected abstract char getCloseButtonMnemonic();

    public interface Listener {
        void onClose(DetailedErrorDialog dialog);
    }
}
