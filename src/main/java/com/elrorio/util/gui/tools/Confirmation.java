package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventContext;

import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * A yes/no question whose title and message are resources of a context; extra inputs are shown below the message.
 */
public class Confirmation {
    private final EventContext context;
    private final String titleKey;
    private final String messageKey;
    private final int optionType;
    private final int messageType;
    private final List<JComponent> inputs = new ArrayList<JComponent>();

    public Confirmation(EventContext context, String titleKey, String messageKey) {
        this(context, titleKey, messageKey, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    public Confirmation(EventContext context, String titleKey, String messageKey, int optionType, int messageType) {
        this.context = context;
        this.titleKey = titleKey;
        this.messageKey = messageKey;
        this.optionType = optionType;
        this.messageType = messageType;
    }

    public void addInput(JComponent input) {
        inputs.add(input);
    }

    /**
     * Returns true when the user answers yes (or ok).
     */
    public boolean show(Object... args) {
        // Slot 0 holds the formatted message and the inputs follow in the order they were added,
        // so two inputs give an array of three.
        Object[] message = new Object[inputs.size() + 1];
        message[0] = new StringResource(context, messageKey).toString(args);
        for (int i = 0; i < inputs.size(); i++) {
            message[i + 1] = inputs.get(i);
        }
        // The dialog is placed over the active window; when none of this application's windows is
        // active the parent is null.
        int answer = JOptionPane.showConfirmDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                message, new StringResource(context, titleKey).toString(), optionType, messageType);
        // Only YES_OPTION counts as agreement; it has the same value as OK_OPTION, so an ok/cancel
        // option type works too, while closing the dialog gives false.
        return answer == JOptionPane.YES_OPTION;
    }
}
