/*
 * ValueEditor backed by a 15-column JTextField whose text is the value both read and written; the
 * field is bound to the shared clipboard menu controller when constructed.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;

import javax.swing.JComponent;
import javax.swing.JTextField;

class TextFieldValueEditor implements ValueEditor{

    private final JTextField field = new JTextField(15);

    TextFieldValueEditor() {
        Registry.getClipboardMenuController().bind(field);
    }

    public Object getValue() {
        return field.getText();
    }

    public void setValue(Object newValue) {
        // The value is shown via toString, so a null value throws and getValue always returns a
        // String.
        field.setText(newValue.toString());
    }

    public JComponent getComponent() {
        return field;
    }
}
