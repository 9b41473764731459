package com.elrorio.util.gui.tools;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Checks the input of a form's fields; a failed check names the field and the message to show.
 */
public final class ComponentVerifier {
    private ComponentVerifier() {
    }

    /**
     * Whitespace counts as empty, so a field holding only "  " fails the check.
     */
    public static void notEmpty(JTextComponent field, String message) throws VerificationException {
        isTrue(field.getText().trim().length() > 0, field, message);
    }

    /**
     * The check throws rather than returning false, so a sequence of checks on a form stops at the
     * first field that fails.
     */
    public static void isTrue(boolean condition, JComponent component, String message) throws VerificationException {
        if (!condition) {
            throw new VerificationException(component, message);
        }
    }
}
