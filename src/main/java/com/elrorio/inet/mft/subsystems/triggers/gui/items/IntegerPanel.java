/*
 * Edits an integer property with a spinner limited by its IntegerField's minimum, maximum and
 * step, and starting at the field's default. Values move through the property API as strings:
 * getValue formats the spinner's int, setValue parses one, and reset returns to the field default.
 * validate always returns true. The Factory builds this panel for descriptors whose field type is
 * an IntegerField.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.IntegerField;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class IntegerPanel extends PropertyPanel {
    private final JLabel nameLabel = new JLabel();
    private final IntegerSpinner valueSpinner;
    private static final String[] strings;

    public IntegerPanel(PropertyDescriptor descriptor, Action action) {
        super(descriptor, action);
        // The spinner needs the IntegerField bounds, so it is built here, after super returns and
        // before init adds it to the panel.
        IntegerField field = (IntegerField)this.descriptor.fieldType;
        this.valueSpinner = new IntegerSpinner(field.minValue, field.maxValue, field.stepValue, field.defaultValue);
        this.init();
    }

    @Override
    public String getValue() {
        // For example, a spinner at 42 returns "42".
        return Integer.toString(this.valueSpinner.getIntValue());
    }

    @Override
    public void setValue(String value) {
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text such
        // as "12a".
        this.valueSpinner.setIntValue(Integer.parseInt(value));
    }

    @Override
    public void reset(String value) {
        // The argument is ignored, and the spinner goes back to the field's default.
        IntegerField type = (IntegerField)this.descriptor.fieldType;
        this.valueSpinner.setIntValue(type.defaultValue);
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    protected void init() {
        super.init();
        // Unlike the text panels, there are no listeners and no clipboard binding.
        this.initPanel();
        this.initI18n();
    }

    private void initPanel() {
        // The constraints are, in order: layout, columns, rows.
        this.panel.setLayout(new MigLayout(strings[1], strings[5], strings[4]));
        this.panel.add(this.nameLabel);
        this.panel.add(this.helpLabel, strings[2]);
        this.panel.add(this.valueSpinner, strings[3]);
    }

    protected void initI18n() {
        // A single bundle key is used whether or not the descriptor is required.
        this.nameLabel.setText(this.resources.getString(strings[0], this.getLabel()));
    }

    static {
        String[] decoded = new String[]{decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars(""))};
        strings = decoded;
    }

    // Single-character constants get an extra XOR before the main decoding pass.
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    // Reverses the XOR scrambling applied to the string constants.
    private static String decodeString(char[] chars) {
        // The key repeats every five characters; index 5 reuses 71.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Factory implements PropertyPanelFactory {
        public boolean supports(PropertyDescriptor pd) {
            // A panel is offered only for IntegerField descriptors.
            return pd.fieldType instanceof IntegerField;
        }

        public PropertyPanel create(PropertyDescriptor pd, Action action) throws CreationException {
            return new IntegerPanel(pd, action);
        }
    }
}
