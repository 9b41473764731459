/*
 * Edits a multi-line text property in a labelled text area inside a scroll pane, with the
 * clipboard menu attached. getValue and setValue pass the area's text directly, line breaks
 * included, and reset restores the MemoField default. The Factory builds this panel for
 * descriptors whose field type is a MemoField.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class MemoPanel extends PropertyPanel {
    private final JLabel nameLabel = new JLabel();
    /**
     * The preferred size is 6 rows by 20 columns; the scroll pane handles anything longer.
     */
    private final JTextArea valueField = new JTextArea(6, 20);
    /**
     * This static field initialiser calls static methods, so the table is ready at class load,
     * before any constructor runs.
     */
    private static final String[] strings = new String[]{decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars(""))};

    public MemoPanel(PropertyDescriptor descriptor, Action action) {
        super(descriptor, action);
        this.init();
    }

    @Override
    public String getValue() {
        return this.valueField.getText();
    }

    @Override
    public void setValue(String value) {
        this.valueField.setText(value);
    }

    @Override
    public void reset(String value) {
        MemoField component = (MemoField) this.descriptor.fieldType;
        // The argument is ignored, and the area goes back to the field's default text.
        this.valueField.setText(component.defaultValue);
    }

    @Override
    protected void init() {
        super.init();
        this.initPanel();
        this.initI18n();
        this.initListeners();
    }

    private void initListeners() {
        Registry.getClipboardMenuController().bind(this.valueField);
    }

    private void initPanel() {
        this.panel.setLayout(new MigLayout(strings[3], strings[2], strings[4]));
        this.panel.add(this.nameLabel);
        this.panel.add(this.helpLabel, strings[1]);
        // The layout constraint goes on the scroll pane, not the text area, because the pane is
        // the component added.
        this.panel.add(new JScrollPane(this.valueField), strings[0]);
    }

    protected void initI18n() {
        // Required descriptors use strings[6] and optional ones strings[5], which is the reverse
        // of FilePanel's index order.
        String nameBundleKey = this.descriptor.required ? strings[6] : strings[5];
        this.nameLabel.setText(this.resources.getString(nameBundleKey, this.getLabel()));
    }

    // Single-character constants get an extra XOR before the main decoding pass.
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x73;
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
                    key = 80;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Factory implements PropertyPanelFactory {
        public boolean supports(PropertyDescriptor pd) {
            // A panel is offered only for MemoField descriptors. create never actually throws,
            // even though it declares CreationException.
            return pd.fieldType instanceof MemoField;
        }

        public PropertyPanel create(PropertyDescriptor pd, Action action) throws CreationException {
            return new MemoPanel(pd, action);
        }
    }
}
