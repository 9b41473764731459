package com.elrorio.util.gui.windows;

import com.elrorio.util.CancellationException;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Modal questions; an answer other than yes cancels.
 */
public final class ConfirmationDialog {
    private ConfirmationDialog() {
    }

    /**
     * Any answer but yes, including closing the window, throws CancellationException. Returning
     * normally means the user confirmed.
     */
    public static void confirmYesNoQuestion(Component parent, String title, String message) throws CancellationException {
        if (JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            throw new CancellationException();
        }
    }
}
