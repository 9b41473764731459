/*
 * Edits a boolean action property with a single check box whose state maps to the strings "true"
 * and "false". The nested Factory chooses this panel for descriptors whose field type is
 * BooleanField. The constructor creates the box before calling init, because initPanel and
 * initI18n both use it.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import javax.swing.JCheckBox;

import net.miginfocom.swing.MigLayout;

public class BooleanPanel extends PropertyPanel {

    public static class Factory implements PropertyPanelFactory {
        public boolean supports(PropertyDescriptor descriptor) {
            // Matches on the descriptor's field type only; the property name plays no part.
            return descriptor.fieldType instanceof BooleanField;
        }

        public PropertyPanel create(PropertyDescriptor descriptor, Action action)
                throws PropertyPanelFactory.CreationException {
            return new BooleanPanel(descriptor, action);
        }
    }

    private final JCheckBox valueBox;
    private static final String[] strings;

  /**
   * Initialize decoded strings
   */
  static {
    strings = new String[]{
        unscrambleToString(toScrambledChars("")),
        unscrambleToString(toScrambledChars("")),
        unscrambleToString(toScrambledChars("")),
        unscrambleToString(toScrambledChars(""))
    };
  }

    public BooleanPanel(PropertyDescriptor descriptor, Action action) {
        super(descriptor, action);
        valueBox = new JCheckBox();
        init();
    }

    @Override
    public String getValue() {
        // The result is always "true" or "false", never empty.
        return valueBox.isSelected() ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
    }

    @Override
    public void setValue(String s) {
        // parseBoolean is true only for "true" in any letter case, so null, "yes" or "1" clear the
        // box.
        boolean b = Boolean.parseBoolean(s);
        valueBox.setSelected(b);
    }

    @Override
    public void reset(String s) {
        // The argument is ignored: the box returns to the BooleanField default. The cast fails
        // with ClassCastException if the panel was built for another field type.
        BooleanField booleanField = (BooleanField) descriptor.fieldType;
        valueBox.setSelected(booleanField.defaultValue);
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    protected void init() {
        super.init();
        initPanel();
        initI18n();
    }

    private void initPanel() {

        // MigLayout takes the layout, column and row constraints in that order.
        panel.setLayout(new MigLayout(strings[2],
                strings[3],
                strings[1])); // NON-NLS

        panel.add(valueBox);
        panel.add(helpLabel);
    }

    protected void initI18n() {
        valueBox.setText(resources.getString(strings[0], getLabel()));
    }

  /**
   * Convert an encoded string to a char array; single-char values get an extra xor
   */
  private static  char[] toScrambledChars(final String value) {
    final char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // The one-char mask here combines with the index-0 key 101 in unscrambleToString.
      chars[0] = (char)((int)chars[0] ^ 3);
    }
    return chars;
  }

  /**
   * Decode a char array using a repeating xor key
   */
  private static String unscrambleToString(final char[] chars) {
    final int endIndex = chars.length;
    for (int i = 0; i < endIndex; i++)
    {
      chars[i] = (char) (chars[i] ^ (((i % 5 == 0) ? (char) 101
            : (i % 5 == 1) ? (char) 36
            : (i % 5 == 2) ? (char) 39
            : (i % 5 == 3) ? (char) 88
            : (char) 3)));
    }
    return new String(chars).intern();
  }

}
