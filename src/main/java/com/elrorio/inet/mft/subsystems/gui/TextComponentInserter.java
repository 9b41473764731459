/*
 * String callback that inserts each received string into a Swing text component at the caret, then
 * moves the caret past the inserted text and focuses the component. It does nothing when the
 * component is disabled or read-only, and any failure during insertion is dropped without trace.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Assert;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class TextComponentInserter implements StringCallback {

    private final JTextComponent textComponent;

    public TextComponentInserter(JTextComponent textComponent) {
        Assert.notNull(textComponent);

        this.textComponent = textComponent;
    }

    @Override
    public void accept(String string) {

        // Skips the insert when the user could not type there either.
        if (!textComponent.isEnabled() || !textComponent.isEditable()) {
            return;
        }

        // The caret position is read before inserting, so the new text lands where the caret was.
        int pos = textComponent.getCaretPosition();
        Document doc = textComponent.getDocument();

        try {
            // A null attribute set inserts plain text with no styling.
            doc.insertString(pos, string, null);
            // For example, inserting "abc" at caret 4 puts the caret at 7, right after the text.
            textComponent.setCaretPosition(pos + string.length());
            textComponent.requestFocus();
        } catch (Exception ignore) {
            // ignore
        }
    }

}
