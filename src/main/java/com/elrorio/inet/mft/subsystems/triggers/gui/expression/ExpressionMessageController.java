/*
 * Shows the three kinds of expression error to the user and then tells the caller through
 * Listener.onErrorShown. Unknown-property and unknown-function messages use
 * JOptionPane.showMessageDialog, which blocks until dismissed, so the callback follows directly.
 * Compilation errors go to a detailed dialog whose closing arrives later in onClose, which is why
 * that path stores the listener in a field. Message texts come from a Resources bundle named at
 * construction.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.expression;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ExpressionMessageController implements DetailedErrorDialog.Listener {
    private final Component parent;
    private final Resources resources;
    private final CompilationErrorDialog compilationErrorDialog;
    /**
     * Set only by showCompilationError; a second call before the dialog closes replaces it.
     */
    private Listener listener;

    public ExpressionMessageController(Component parent) {
        this.parent = parent;
        resources = new Resources(decodedStrings[2]);
        compilationErrorDialog = new CompilationErrorDialog(parent);
    }

    public void showCompilationError(Listener listener, Throwable error) {
        Assert.notNull(listener);
        // Stored before show, so onClose can reach it.
        this.listener = listener;
        compilationErrorDialog.setError(error);
        compilationErrorDialog.show(this);
    }

    public void showUnknownEventPropertyError(Listener listener, String propertyName) {
        // decodedStrings[1] is the message key formatted with the property name; decodedStrings[0]
        // is the title key.
        JOptionPane.showMessageDialog(parent, resources.getString(decodedStrings[1], propertyName), resources.getString(decodedStrings[0]), JOptionPane.ERROR_MESSAGE);
        listener.onErrorShown(this);
    }

    public void showUnknownFunctionError(Listener listener, String functionName) {
        JOptionPane.showMessageDialog(parent, resources.getString(decodedStrings[3], functionName), resources.getString(decodedStrings[0]), JOptionPane.ERROR_MESSAGE);
        listener.onErrorShown(this);
    }

    public void onClose(DetailedErrorDialog errorDialog) {
        errorDialog.hide();
        listener.onErrorShown(this);
    }

    public interface Listener {
        void onErrorShown(ExpressionMessageController controller);
    }
    /**
     * Only one-character input is altered, by XOR with 96; the array is a new copy that
     * decodeString overwrites.
     */
    private static char[] prepareChars(String in) {
        char[] out = in.toCharArray();
        if (out.length != 1) {
            return out;
        }
        out[0] ^= 96;
        return out;
    }

    
    /**
     * Same position-keyed XOR scheme with keys 45, 50, 90, 67 and 96; for example index 3 is XORed
     * with 67.
     */
    private static String decodeString(char[] chars) {
        char[] decodedChars = chars;
        int length = decodedChars.length;
        for (int i = 0; i < length; ++i) {
            int index = i;
            int value = decodedChars[index];
            
            switch (i % 5) {
            case 0: 
                value ^= 45;
                break;
            case 1: 
                value ^= 50;
                break;
            case 2: 
                value ^= 90;
                break;
            case 3: 
                value ^= 67;
                break;
            default: 
                value ^= 96;
                break;
            }
            decodedChars[index] = (char) value;
        }
        return new String(decodedChars).intern();
    }

    /**
     * Declared after the methods, but it is read only by the constructor and instance methods,
     * which run after static initialization has finished.
     */
    private static final String[] decodedStrings = {
        ExpressionMessageController.decodeString(ExpressionMessageController.prepareChars("")),
        ExpressionMessageController.decodeString(ExpressionMessageController.prepareChars("")),
        ExpressionMessageController.decodeString(ExpressionMessageController.prepareChars("")),
        ExpressionMessageController.decodeString(ExpressionMessageController.prepareChars(""))
    };
}
