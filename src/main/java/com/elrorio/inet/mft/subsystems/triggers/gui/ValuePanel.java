/*
 * Builds an editor for one named value whose type is boolean, a byte, short, int or long
 * primitive, or String. The constructor creates every widget, and initPanel then picks the one
 * matching the type as currentComponent. Any other type is rejected with an
 * IllegalArgumentException. addTo places the name label and the chosen widget into a caller's
 * panel, and getValue and setValue read and write that widget.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.gui.elements.IntegerSpinner;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ValuePanel {

    private static final int NUMBER_COLUMN = 5;
    private static final int STRING_COLUMN = 15;

    /**
     * Checked by identity against the primitive Class objects such as Boolean.TYPE, so wrapper
     * classes like Boolean.class or Integer.class are rejected by initPanel.
     */
    private final Class type;

    private final JLabel nameLabel;

    private final JRadioButton trueButton;

    private final JRadioButton falseButton;

    private final IntegerSpinner numberSpinner;

    private final JTextField stringField;

    private JComponent currentComponent;

    private static final String[] VALUE_PANEL_STRINGS = {decodeValueString(toValueChars("")), decodeValueString(toValueChars("")),
            decodeValueString(toValueChars(""))};

    public ValuePanel(Class type, String name) {
        this.type = type;
        this.nameLabel = new JLabel(name);
        this.trueButton = new JRadioButton(Boolean.TRUE.toString());
        this.falseButton = new JRadioButton(Boolean.FALSE.toString());
        // The spinner covers the whole long range for every integral type and starts at 0.
        this.numberSpinner = new IntegerSpinner(Long.MIN_VALUE, Long.MAX_VALUE);
        this.numberSpinner.setIntValue(0);
        this.numberSpinner.setColumns(NUMBER_COLUMN);
        this.stringField = new JTextField(STRING_COLUMN);
        init();
    }

    public String getName() {
        return nameLabel.getText();
    }

    /**
     * The type checks exclude each other, so at most one assignment happens.
     */
    public Object getValue() {
        Object o = new Object();
        if (type == Boolean.TYPE) {
            o = trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE;
        }
        if (isNumberType()) {
            o = numberSpinner.getValue();
        }
        if (type == String.class) {
            o = stringField.getText();
        }
        return o;
    }

    public void addTo(JPanel panel) {
        panel.add(nameLabel);
        // The text field gets its own layout constraint; the radio-button panel and the spinner
        // share the other one.
        String constraints = currentComponent == stringField ? VALUE_PANEL_STRINGS[0] : VALUE_PANEL_STRINGS[1];
        panel.add(currentComponent, constraints);
    }

    /**
     * Dispatches on the runtime class of the value, not on type. Any value that is neither Boolean
     * nor Number is converted with toString, so passing null throws a NullPointerException.
     */
    public void setValue(Object value) {
        if (value instanceof Boolean) {
            boolean b = (Boolean) value;
            trueButton.setSelected(b);
            falseButton.setSelected(!b);
            return;
        }
        if (value instanceof Number) {
            numberSpinner.setValue(value);
            return;
        }
        stringField.setText(value.toString());
    }

    /**
     * initPanel runs first, so an unsupported type throws before any state or button group is set
     * up.
     */
    private void init() {
        initPanel();
        initState();
        initListeners();
    }

    private void initPanel() {
        if (type == Boolean.TYPE) {
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            buttonPanel.add(trueButton);
            buttonPanel.add(falseButton);
            currentComponent = buttonPanel;
        }
        if (isNumberType()) {
            currentComponent = numberSpinner;
        }
        if (type == String.class) {
            currentComponent = stringField;
        }
        // Still null only when none of the supported types matched.
        if (currentComponent == null) {
            throw new IllegalArgumentException(VALUE_PANEL_STRINGS[2] + type);
        }
    }

    private void initState() {
        // Starts with true selected, so a boolean editor never returns an undefined choice.
        trueButton.setSelected(true);
    }

    private void initListeners() {
        // Grouping makes the two radio buttons mutually exclusive when the user clicks them.
        ButtonGroup group = new ButtonGroup();
        group.add(trueButton);
        group.add(falseButton);
    }

    /**
     * Only the four integral primitives count as numbers; float, double and char fall through and
     * are rejected.
     */
    private boolean isNumberType() {
        return type == Byte.TYPE || type == Short.TYPE || type == Integer.TYPE || type == Long.TYPE;
    }

    // Prepares a masked string constant for decoding.
    private static char[] toValueChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    // Decodes a masked string constant with a repeating five-value key.
    private static String decodeValueString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
