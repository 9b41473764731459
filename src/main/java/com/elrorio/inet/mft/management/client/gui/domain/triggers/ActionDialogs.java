/*
 * Shows modal JOptionPane dialogs over a parent component and then reports the outcome to a
 * TriggerEditorListener, passing itself as the source. Each method blocks until its dialog closes,
 * then calls exactly one listener method. Texts come from a Resources object built from the first
 * entry of resourceKeys, and the other entries are the message and title keys.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ActionDialogs {

    private final Component parent;
    private final Resources resources;

    /**
     * Index 0 names the Resources source; indices 1 to 5 are the message and title keys used by
     * the dialog methods.
     */
    private static final String[] resourceKeys = {
            "",
            "",
            "",
            "",
            "",
            ""
    };

    public ActionDialogs(Component parent) {
        this.parent = parent;
        resources = new Resources(resourceKeys[0]);
    }

    /**
     * The dialog result is not inspected: once the user dismisses it, onTriggerAdded is always
     * called.
     */
    public void showError(TriggerEditorListener listener) {
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(resourceKeys[5]),
                resources.getString(resourceKeys[3]),
                JOptionPane.ERROR_MESSAGE
        );
        listener.onTriggerAdded(this);
    }

    public void showErrorFor(TriggerEditorListener listener, String name) {
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(resourceKeys[4], name),
                resources.getString(resourceKeys[3]),
                JOptionPane.ERROR_MESSAGE
        );
        listener.onTriggerRemoved(this);
    }

    public void confirm(TriggerEditorListener listener, String name) {
        int option = JOptionPane.showConfirmDialog(
                parent,
                resources.getString(resourceKeys[2], name),
                resources.getString(resourceKeys[1]),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE
        );
        // OK_OPTION has the same value as YES_OPTION, so Yes leads to onTriggerRenamed; No, or
        // closing the dialog (CLOSED_OPTION), leads to onTriggerChanged.
        if (option == JOptionPane.OK_OPTION) {
            listener.onTriggerRenamed(this, name);
        } else {
            listener.onTriggerChanged(this);
        }
    }
}
