/*
 * Checked exception that ties a validation failure to the Swing component that caused it. A
 * handler can then show the message in an error dialog over that component's window and send focus
 * back to the component.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.windows.MessageDialog;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class VerificationException extends Exception {
    private final JComponent component;
    public static boolean enabled;

    public VerificationException(JComponent component) {
        Assert.notNull(component);
        this.component = component;
    }

    /**
     * Unlike the one-argument constructor, this one does not assert that the component is
     * non-null.
     */
    public VerificationException(JComponent component, String detailMessage) {
        super(detailMessage);
        this.component = component;
    }

    public JComponent getComponent() {
        return this.component;
    }

    public void showError(String title) {
        // getWindowAncestor locates the window holding the component, so the dialog appears over
        // it.
        MessageDialog.showError(SwingUtilities.getWindowAncestor(this.component), title, this.getMessage());
        // Focus is requested after the dialog call returns, and only within the component's own
        // window.
        this.component.requestFocusInWindow();
    }

    public void setFocusToComponent() {
        this.component.requestFocus();
    }
}
