package com.elrorio.util.gui.elements;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * A read-only text field that looks like a label, so that its value can still be selected and copied.
 */
public class LabelField extends JTextField {
    /**
     * Not editable and transparent with no border, so it reads as a label while its text stays
     * selectable.
     */
    public LabelField(String text) {
        super(text);
        setEditable(false);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder());
    }
}
