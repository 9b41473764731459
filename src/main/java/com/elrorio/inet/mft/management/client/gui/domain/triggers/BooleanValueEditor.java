/*
 * Value editor that offers true and false as two grouped radio buttons on one panel, so at most
 * one is selected, and reads and writes the value through that selection.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class BooleanValueEditor implements ValueEditor {

    private final JPanel panel;
    private final JRadioButton trueButton;
    private final JRadioButton falseButton;

    BooleanValueEditor() {
        this.panel = new JPanel();
        this.trueButton = new JRadioButton(Boolean.TRUE.toString());
        this.falseButton = new JRadioButton(Boolean.FALSE.toString());

        ButtonGroup group = new ButtonGroup();
        group.add(trueButton);
        group.add(falseButton);

        panel.add(trueButton);
        panel.add(falseButton);
    }

    public Object getValue() {
        // Before any selection neither button is set, so this reports false.
        return trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE;
    }
    
    public void setValue(Object value) {
        // Unboxing means null throws NullPointerException and a non-Boolean value throws
        // ClassCastException.
        if ((Boolean)value) {
            trueButton.setSelected(true);
        } else {
            falseButton.setSelected(true);
        }
    }

    public JComponent getComponent() {
        return panel;
    }
}
