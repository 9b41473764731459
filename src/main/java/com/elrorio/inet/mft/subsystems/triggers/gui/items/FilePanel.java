/*
 * Edits a file-path property as a labelled text field with a browse button. Its Factory builds it
 * for any descriptor whose field type is a FileField. The text field holds the value itself:
 * getValue and setValue read and write its text, reset restores the FileField default, and the
 * file chooser fills it with the selected file's absolute path. The constructor calls init, which
 * runs the base step, then layout, texts and listeners, in that order.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class FilePanel extends PropertyPanel {
    private final JLabel nameLabel = new JLabel();
    private final JTextField valueField = new JTextField();
    private final JButton browseButton = new JButton();
    private static final String[] strings;


    public FilePanel(PropertyDescriptor descriptor, Action action) {
        super(descriptor, action);
        // init is called here and not from super, so the final component fields initialised above
        // already exist when initPanel adds them.
        init();
    }

    @Override
    public String getValue() {
        // Returns the typed text as is, with no check that the path exists or names a file.
        return valueField.getText();
    }

    @Override
    public void setValue(String value) {
        valueField.setText(value);
    }

    @Override
    public void reset(String value) {
        // The argument is ignored. The cast relies on the Factory choosing this panel only for
        // FileField descriptors; any other field type throws ClassCastException.
        FileField type = (FileField)this.descriptor.fieldType;
        valueField.setText(type.defaultValue);
    }

    public void browseButtonActionPerformed() {
        // A new chooser is built on every click, so it opens at its default directory each time,
        // not the last one used.
        JFileChooser jFileChooser = new JFileChooser();
        // Only files can be picked, not directories.
        jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jFileChooser.setDialogTitle(this.resources.getString(strings[1]));
        jFileChooser.setApproveButtonText(this.resources.getString(strings[0]));
        int buttonAction = jFileChooser.showOpenDialog(this.panel);
        // Cancel or an error leaves the current text unchanged.
        if (buttonAction == JFileChooser.APPROVE_OPTION) {
            File file = jFileChooser.getSelectedFile();
            this.valueField.setText(file.getAbsolutePath());
        }

    }

    @Override
    protected void init() {
        super.init();
        this.initPanel();
        this.initI18n();
        this.initListeners();
    }

    private void initPanel() {
        // MigLayout takes layout, column and row constraints, in that order.
        this.panel.setLayout(new MigLayout(strings[8], strings[5], strings[7]));
        this.panel.add(this.nameLabel);
        // Only the help label and the value field get component constraints; the name label and
        // the button use default placement.
        this.panel.add(this.helpLabel, strings[6]);
        this.panel.add(this.valueField, strings[9]);
        this.panel.add(this.browseButton);
    }

    protected void initI18n() {
        // Required and optional descriptors use different bundle keys. The property label is
        // passed as an argument to whichever pattern is chosen.
        String nameBundleKey = this.descriptor.required ? strings[3] : strings[4];
        this.nameLabel.setText(this.resources.getString(nameBundleKey, this.getLabel()));
        this.browseButton.setText(this.resources.getString(strings[2]));
    }

    private void initListeners() {
        this.browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                FilePanel.this.browseButtonActionPerformed();
            }
        });
        // Attaches the clipboard context menu from Registry to the value field.
        Registry.getClipboardMenuController().bind(this.valueField);
    }

    static {
        String[] decoded = new String[]{decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars(""))};
        strings = decoded;
    }

    // Single-character constants get an extra XOR before the main decoding pass.
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x79;
        }
        return chars;
    }

    // Reverses the XOR scrambling applied to the string constants.
    private static String decodeString(char[] chars) {
        // The key repeats every five characters: index 0 uses 30, and index 6 uses 109 because 6 %
        // 5 = 1.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern makes equal constants share one String instance.
        return new String(chars).intern();
    }

    public static class Factory implements PropertyPanelFactory {
        public boolean supports(PropertyDescriptor pd) {
            // A panel is offered only for FileField descriptors. create never actually throws,
            // even though it declares CreationException.
            return pd.fieldType instanceof FileField;
        }

        public PropertyPanel create(PropertyDescriptor pd, Action action) throws CreationException {
            return new FilePanel(pd, action);
        }
    }
}
