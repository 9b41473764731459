package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventContext;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;

/**
 * A message box whose title and message are resources of a context.
 */
public class Notification {
    private final EventContext context;
    private final String titleKey;
    private final String messageKey;
    private final int messageType;

    public Notification(EventContext context, String titleKey, String messageKey) {
        this(context, titleKey, messageKey, JOptionPane.INFORMATION_MESSAGE);
    }

    public Notification(EventContext context, String titleKey, String messageKey, int messageType) {
        this.context = context;
        this.titleKey = titleKey;
        // A null message key becomes the string "null" and so passes StringResource's null check;
        // the title key gets no such treatment.
        this.messageKey = String.valueOf(messageKey);
        this.messageType = messageType;
    }

    /**
     * Uses the active window as parent; this is null when none of this application's windows is
     * active.
     */
    public void show(Object... args) {
        show(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), args);
    }

    /**
     * The arguments format only the message; the title is looked up without arguments.
     */
    public void show(Component parent, Object... args) {
        JOptionPane.showMessageDialog(parent, new StringResource(context, messageKey).toString(args),
                new StringResource(context, titleKey).toString(), messageType);
    }
}
