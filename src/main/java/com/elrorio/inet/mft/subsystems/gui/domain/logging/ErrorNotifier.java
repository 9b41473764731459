/*
 * Shows a modal error dialog whose title and message are read through Resources, then notifies a
 * listener once the user has closed it.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ErrorNotifier {

    private final Component parent;
    private final Resources resources;

    public ErrorNotifier(Component parent) {
        this.parent = parent;
        this.resources = new Resources(resourceKeys[0]);
    }

    public void showError(ErrorDismissListener dismissListener) {
        JOptionPane.showMessageDialog(parent, resources.getString(resourceKeys[2]), resources.getString(resourceKeys[1]),
                JOptionPane.ERROR_MESSAGE);
        // This runs only after showMessageDialog returns, so the listener is told after the dialog
        // is dismissed. A null listener fails here.
        dismissListener.onDismissed();
    }

    private static final String[] resourceKeys = {"", "", ""};
}
