/*
 * Shows a compilation error as a dialog with a short message and an expandable stack trace,
 * reusing the layout of DetailedErrorDialog and supplying only texts and a fixed size. Every label
 * comes from a Resources bundle through keys built once in the static decodedStrings table, which
 * is filled before any instance can be made. Callers construct the dialog and then call setError
 * before showing it.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.expression;

import com.elrorio.util.ExceptionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;
import java.awt.Dimension;

/**
 * <p>Purpose: This is an error dialog which shows the message
 * and the stack trace of an exception.
 */
public class CompilationErrorDialog extends DetailedErrorDialog {

    private final static Dimension SIZE = new Dimension(450, 450);

    public CompilationErrorDialog(Component parent) {
        super(parent, new Resources(decodedStrings[3]));
    }

    /**
     * The message falls back to a bundle text when the throwable has no message, so the dialog
     * never gets a null message; the details always hold the full stack trace.
     */
    public void setError(Throwable error) {
        setMessage(error.getMessage() != null ? error.getMessage() : resources.getString(
                decodedStrings[5]));
        setDetails(ExceptionTools.stackTrace(error));
    }

    @Override
    protected void init() {
        // The dialog is only sized after super.init has built it, so this order must stay.
        super.init();
        dialog.setSize(SIZE);
    }

    @Override
    protected String getTitle() {
        return resources.getString(decodedStrings[0]);
    }

    @Override
    protected String getCloseButtonText() {
        return resources.getString(decodedStrings[6]);
    }

    @Override
    protected char getCloseButtonMnemonic() {
        return resources.getChar(decodedStrings[2]);
    }

    @Override
    protected String getHideDetailsText() {
        return resources.getString(decodedStrings[4]);
    }

    @Override
    protected String getShowDetailsText() {
        return resources.getString(decodedStrings[1]);
    }

    private static char[] toChars(String str) {
        // Only a one-character input is changed here, by an XOR on its only char; longer inputs
        // pass through unchanged.
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 'e';
        return chars;
    }

    /**
     * Each char is XORed in place with a key picked by its index modulo 5, so the key cycle
     * repeats every five chars; the result is interned.
     */
    private static String decode(char[] array) {
        char c;
        int i = 0;
        for (int length = array.length; length > i; i++) {
            int cc = i;
            c = (char) array[cc];
            int key = 0;
            switch (i % 5) {
                case 0:
                    key = 'C';
                    break;
                case 1:
                    key = 'K';
                    break;
                case 2:
                    key = '\n';
                    break;
                case 3:
                    key = ')';
                    break;
                default:
                    key = 'e';
                    break;
            }

            array[cc] = (char) (c ^ key);
        }
        return new String(array).intern();
    }

    private final static String[] decodedStrings = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};
}
