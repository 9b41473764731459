/*
 * Edits a choice-typed action property with a combo box, which first holds the ChoiceField
 * variants. For optional fields a check box replaces the name label and switches the combo box on
 * and off. On reset, the items can be replaced by a String array read from Registry, under a key
 * made by formatting registryKey with the action name. The Factory supplies that pattern per
 * property name.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;

import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class ChoicePanel extends PropertyPanel {

    public static class Factory implements PropertyPanelFactory {

        /**
         * Property name to registry key pattern. A property without an entry gets a null key, so
         * its panel keeps the field's own variants.
         */
        private final Map<String, String> keys;

        public Factory(Map<String, String> keys) {
            Assert.notNull(keys);
            this.keys = keys;
        }

        public boolean supports(PropertyDescriptor descriptor) {
            return descriptor.fieldType instanceof ChoiceField;
        }

        public PropertyPanel create(PropertyDescriptor descriptor, Action action)
                throws PropertyPanelFactory.CreationException {
            return new ChoicePanel(descriptor, action, keys.get(descriptor.propertyName));
        }

    }

    private final ChoiceField field;
    private final String registryKey;

    private final JLabel nameLabel;
    private final JCheckBox optionBox;
    private final JComboBox valueBox;
    private static final String[] strings;

  /**
   * Initialize decoded strings
   */
  static {
    strings = new String[]{
        unscrambleToString(toScrambledChars("")),
        unscrambleToString(toScrambledChars("")),
        unscrambleToString(toScrambledChars("")),
        unscrambleToString(toScrambledChars("")),
        unscrambleToString(toScrambledChars("")),
        unscrambleToString(toScrambledChars("")),
        unscrambleToString(toScrambledChars("")),
        unscrambleToString(toScrambledChars(""))
    };
  }

    public ChoicePanel(PropertyDescriptor descriptor, Action action, String registryKey) {
        super(descriptor, action);

        field = (ChoiceField) descriptor.fieldType;
        this.registryKey = registryKey;

        nameLabel = new JLabel();
        optionBox = new JCheckBox();
        valueBox = new JComboBox(field.variants);

        init();
    }

    @Override
    public String getValue() {
        // An optional field whose box is unticked yields "", as does an empty combo box, whose
        // selected item is null.
        Object value = field.optional && !optionBox.isSelected() ? null : valueBox.getSelectedItem();
        return value != null ? value.toString() : "";
    }

    @Override
    public void setValue(String value) {
        // If the value is not among the items, setSelectedItem on a non-editable combo box leaves
        // the current selection unchanged, although the option box is still ticked.
        if (StringTools.isValidString(value)) {
            valueBox.setSelectedItem(value);
            optionBox.setSelected(true);
            if (PropertyPanel.flowCounter == 0) {
                return;
            }
        }
        reset("");
    }

    @Override
    public void reset(String actionName) {
        optionBox.setSelected(false);
        initValues(actionName);
        initState();
        if (valueBox.getItemCount() > 0) {
            valueBox.setSelectedIndex(0);
        }
    }

    @Override
    protected void init() {
        super.init();

        initPanel();
        initI18n();
        initState();
    }

    private void initPanel() {

        panel.setLayout(new MigLayout(strings[0],
                strings[5],
                strings[4])); // NON-NLS

        // Optional fields show the check box instead of the name label; initI18n gives both the
        // same text.
        if (field.optional) {
            panel.add(optionBox, strings[6]);
            panel.add(helpLabel, strings[1]);
            panel.add(valueBox);
            if (PropertyPanel.flowCounter == 0) {
                return;
            }
        }
        panel.add(nameLabel);
        panel.add(helpLabel, strings[3]);
        panel.add(valueBox, strings[2]);
    }

    protected void initI18n() {
        nameLabel.setText(resources.getString(strings[7], getLabel()));
        optionBox.setText(resources.getString(strings[7], getLabel()));
    }

    private void initState() {
        // With no items everything is disabled. For an optional field the combo box is enabled
        // only while the option box is ticked.
        boolean enabled = valueBox.getItemCount() > 0;

        nameLabel.setEnabled(enabled);
        optionBox.setEnabled(enabled);
        valueBox.setEnabled(enabled && (!field.optional || optionBox.isSelected()));

        if (field.optional) {
            Enabler.bind(optionBox, valueBox);
        }
    }

    private void initValues(String actionName) {
        int flowCounter = PropertyPanel.flowCounter;
        if (registryKey == null)
            return;
        // String.format fills the pattern with the action name: pattern "key.%s" with action
        // "Copy" looks up "key.Copy". The cast throws ClassCastException if the entry is not a
        // String array.
        String[] values = (String[]) Registry.get(String.format(registryKey, actionName));
        if (values == null)
            return;
        // A null entry returned earlier and kept the old items; a found entry replaces them.
        valueBox.removeAllItems();
        for (String item : values) {
            valueBox.addItem(item);
            if (flowCounter != 0) {
                break;
            }
        }
    }

  /**
   * Convert an encoded string to a char array; single-char values get an extra xor
   */
  private static  char[] toScrambledChars(final String value) {
    final char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // Combined with the index-0 key 25 in unscrambleToString, this is the full mask for a
      // one-char value.
      chars[0] = (char)((int)chars[0] ^ 46);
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
      chars[i] = (char) (chars[i] ^ (((i % 5 == 0) ? (char) 25
            : (i % 5 == 1) ? (char) 38
            : (i % 5 == 2) ? (char) 20
            : (i % 5 == 3) ? (char) 22
            : (char) 46)));
    }
    return new String(chars).intern();
  }

}
