/*
 * A Swing panel with a bold title, three text fields and an optional choice (a checkbox plus a
 * combo box). Its start and cancel buttons are driven by two actions tied to a
 * ConnectionSettingsListener. The panel builds its layout, applies labels from a resource bundle,
 * and binds clipboard menus and the Enter and Escape keys. Callers read and write the four values
 * through the accessors. setAll must fill the combo box before setFourthValue can select anything
 * in it.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class ConnectionSettingsPanel extends JPanel implements SettingsAccessor {

    /**
     * The bundle name is the package name plus a suffix from strings. Because strings is static,
     * it is initialized when the class loads, before any instance field, so using it here is valid
     * even though it is declared further down.
     */
    private final Resources resources = new Resources(ConnectionSettingsPanel.class.getPackage().getName() + strings[5]);

    private final JLabel titleLabel = new JLabel();

    private final JLabel firstLabel = new JLabel();
    private final JTextField firstField = new JTextField();

    private final JLabel secondLabel = new JLabel();
    private final JTextField secondField = new JTextField();

    private final JLabel thirdLabel = new JLabel();
    private final JTextField thirdField = new JTextField();

    private final JCheckBox optionCheckBox = new JCheckBox();
    private final JComboBox optionComboBox = new JComboBox();

    private Action startAction;
    private Action cancelAction;

    /**
     * Both actions are created before initComponents, because the buttons and the Enter and Escape
     * key bindings are built from these same objects.
     */
    ConnectionSettingsPanel(ConnectionSettingsListener listener) {
        boolean allowDuplicates = ContactListPanel.allowDuplicates;
        startAction = new ListenerAction2(this, resources, strings[4], listener);
        cancelAction = new ListenerAction(this, resources, strings[6], listener);

        initComponents();
        if (allowDuplicates) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public String getFirstValue() {
        return firstField.getText();
    }

    public void setFirstValue(String firstValue) {
        firstField.setText(firstValue);
    }

    public String getSecondValue() {
        return secondField.getText();
    }

    public void setSecondValue(String secondValue) {
        secondField.setText(secondValue);
    }

    public String getThirdValue() {
        return thirdField.getText();
    }

    public void setThirdValue(String thirdValue) {
        thirdField.setText(thirdValue);
    }

    /**
     * Returns null rather than the combo selection when the checkbox is cleared, so callers can
     * tell "no option" from a chosen one. The cast expects the model to hold strings, which is
     * what setAll puts there.
     */
    public String getFourthValue() {
        return (optionCheckBox.isSelected()
                ? (String) optionComboBox.getSelectedItem()
                : null);
    }

    /**
     * The checkbox can end up ticked only when the current model contains username; an unknown
     * name clears it, so getFourthValue then reads back null.
     */
    public void setFourthValue(String username) {
        // The cast holds because both the model created by JComboBox's no-argument constructor and
        // the one setAll installs are DefaultComboBoxModel. getIndexOf returns -1 for a value that
        // is not in the list.
        if (((DefaultComboBoxModel) optionComboBox.getModel()).getIndexOf(username) != -1) {
            optionComboBox.setSelectedItem(username);
            optionCheckBox.setSelected(true);
            if (!ContactListPanel.allowDuplicates) {
                return;
            }
        }
        optionCheckBox.setSelected(false);
    }

    /**
     * Replaces the whole list of choices. With zero options, the checkbox is disabled so an empty
     * choice cannot be ticked. The checkbox's selected state is left as it was.
     */
    public void setAll(String... options) {
        optionComboBox.setModel(new DefaultComboBoxModel(options));
        optionCheckBox.setEnabled(options.length != 0);
    }

    private void initComponents() {
        buildLayout();
        applyLabels();
        bindClipboardMenus();
    }

    private void bindClipboardMenus() {
        Registry.getClipboardMenuController().bind(firstField);
        Registry.getClipboardMenuController().bind(secondField);
        Registry.getClipboardMenuController().bind(thirdField);

        registerShortcuts();
    }

    private void buildLayout() {
        Enabler.bind(optionCheckBox, optionComboBox);

        // Three BorderLayout regions, named by constraint strings from strings, hold the title,
        // the fields and the buttons.
        setLayout(new BorderLayout(0, 0));
        add(createTitlePanel(), strings[1]);
        add(createFieldsPanel(), strings[0]);
        add(createButtonPanel(), strings[2]);
    }

    private void applyLabels() {
        titleLabel.setText(resources.getString(strings[8]));
        firstLabel.setText(resources.getString(strings[11]));
        secondLabel.setText(resources.getString(strings[10]));
        thirdLabel.setText(resources.getString(strings[7]));
        optionCheckBox.setText(resources.getString(strings[9]));
    }

    private void registerShortcuts() {
        // Enter and Escape run the same Action objects as the two buttons, so the keyboard and the
        // buttons share one handler and one enabled state.
        UITools.setupStroke(this, KeyEvent.VK_ENTER, strings[17], startAction);
        UITools.setupStroke(this, KeyEvent.VK_ESCAPE, strings[16], cancelAction);
    }

    private JPanel createTitlePanel() {
        // The title is drawn bold on a white strip, separated from the fields below by a bottom
        // etched border.
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));

        JPanel panel = new JPanel(new MigLayout(strings[3]));
        panel.add(titleLabel);
        panel.setBackground(Color.WHITE);
        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JPanel createFieldsPanel() {
        // MigLayout takes the layout, column and row constraints in that order. Each label is
        // added just before its field, and only the combo box gets its own component constraint.
        JPanel panel = new JPanel(new MigLayout(strings[15], strings[12], strings[14]));
        panel.setBorder(new ButtomEtchedBorder());
        panel.add(firstLabel);
        panel.add(firstField);

        panel.add(secondLabel);
        panel.add(secondField);

        panel.add(thirdLabel);
        panel.add(thirdField);

        panel.add(optionCheckBox);
        panel.add(optionComboBox, strings[13]);
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[19]));
        // Each button takes its text and behaviour from the action it wraps.
        panel.add(new JButton(startAction), strings[20]);
        panel.add(new JButton(cancelAction), strings[18]);
        return panel;
    }

    /**
     * Every text constant the panel uses. Each entry is passed through toXorChars and then
     * decodeString once, when the class loads, and the result is interned.
     */
    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };

    /**
     * Only a one-character input is changed here: its single char is XORed with 81, and longer
     * strings pass through unchanged. toCharArray returns a new array, so decodeString may
     * overwrite it in place.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 81);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, cycling through 15, 51, 74,
     * 10 and 81. For example, index 7 gives 7 % 5 = 2 and uses 74. intern makes equal results
     * share one String instance.
     */
    private static String decodeString(char[] chars) {
        char[] result = chars;
        for (int i = 0, length = result.length; i < length; i++) {
            result[i] = (char) (result[i] ^
                    (i % 5 == 0 ? 15 :
                            (i % 5 == 1 ? 51 :
                                    (i % 5 == 2 ? 74 : (i % 5 == 3 ? 10 : 81)))));
        }
        return new String(result).intern();
    }
}
