/*
 * Modal Swing dialog that lets the user enter or edit one form element: its name, a type picked
 * from a list, a value and a required flag. The constructor creates every component, then `init`
 * builds the layout, sets localized texts and binds the keys, so the dialog is ready before `show`
 * is called. `show` stores the listener and then blocks, because the dialog is modal, until
 * something calls `hide`. Submit, cancel, the window close button and the bound keys all go only
 * to the listener, which decides whether to validate, report an error or close. Resource keys and
 * layout constraints come from a static string table built when the class loads.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ElementDialog implements ElementView {

    /**
     * The static string table is filled during class initialization, before any instance
     * initializer runs, so `strings[8]` is already available here.
     */
    private final Resources resources = new Resources(ElementDialog.strings[8]);

    /**
     * Applied as a fixed size in `initDialog`; the dialog is never packed to its content.
     */
    private static final Dimension SIZE = new Dimension(400, 300);

    private final JDialog dialog;

    private final JLabel panelDescriptionLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel typesLabel;
    private final JComboBox typesBox;
    private final JLabel valueLabel;
    private final JTextField valueField;
    private final JCheckBox requiredBox;
    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Stays null until `show` runs, and both button handlers dereference it, so `show` must come
     * before any submit or cancel can fire.
     */
    private Listener listener;

    public ElementDialog() {
        dialog = UITools.createDialog(Registry.getFrame());
        panelDescriptionLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        typesLabel = new JLabel();
        typesBox = new JComboBox();
        valueLabel = new JLabel();
        valueField = new JTextField();
        requiredBox = new JCheckBox();
        submitButton = new JButton();
        cancelButton = new JButton();
        init();
    }

    /**
     * The listener is stored before `setVisible` because a modal dialog blocks inside that call,
     * and callbacks raised during that time need the listener.
     */
    public void show(Listener listener) {
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing the dialog also ends the blocking `setVisible` call inside `show`.
     */
    public void hide() {
        dialog.dispose();
    }

    public void setNew(boolean isNew) {
        // An existing element's name is locked; only a new element can have its name typed in.
        dialog.setTitle(isNew ? resources.getString(strings[27]) : resources.getString(strings[26]));
        nameField.setEditable(isNew);
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    public String getType() {
        // Needs a selection: with no items, for example after `setTypes` with an empty array,
        // `getSelectedItem` returns null.
        return typesBox.getSelectedItem().toString();
    }

    public void setType(String type) {
        // On a non-editable `JComboBox`, a value not in the list leaves the current selection
        // unchanged.
        typesBox.setSelectedItem(type);
    }

    public void setTypes(String[] types) {
        // Clearing first makes each call replace the list rather than append to it; the first item
        // added to the empty box becomes selected.
        typesBox.removeAllItems();
        for (String type : types) {
            typesBox.addItem(type);
        }
    }

    public String getValue() {
        return valueField.getText();
    }

    public void setValue(String value) {
        valueField.setText(value);
    }

    public boolean getRequired() {
        return requiredBox.isSelected();
    }

    public void setRequired(boolean required) {
        requiredBox.setSelected(required);
    }

    public void showBadNameError() {
        // Each error is parented to this dialog so it appears over the modal window; the first key
        // gives the title and the second the message.
        MessageDialog.showError(dialog, resources.getString(strings[22]), resources.getString(strings[23]));
    }

    public void showNameExistsError(String name) {
        // The offending name is passed as an argument to the message lookup.
        MessageDialog.showError(dialog, resources.getString(strings[20]), resources.getString(strings[21], name));
    }

    public void showUnsupportedTypeError(String type) {
        MessageDialog.showError(dialog, resources.getString(strings[18]), resources.getString(strings[19], type));
    }

    private void init() {
        // `initDialog` must run first, because `initStrokes` registers keys on the content pane it
        // installs.
        initDialog();
        initI18n();
        initListeners();
    }

    private void initListeners() {
        initStrokes();
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(valueField);
    }

    private void initDialog() {
        dialog.setContentPane(createContentPane());
        // The default close action is disabled so that closing the window goes through the same
        // cancel path as the Cancel button.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                ElementDialog.this.windowClosing();
            }
        });
        // Being modal is what makes `show` block until `hide` is called.
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent createContentPane() {
        final JPanel panel = new JPanel(new BorderLayout(0, 0));
        // Three panels are placed in the `BorderLayout` using constraint strings from the table.
        panel.add(createDescriptionPanel(), strings[29]);
        panel.add(createDataPanel(), strings[28]);
        panel.add(createButtonBar(), strings[30]);
        return panel;
    }

    private JPanel createDescriptionPanel() {
        // A white header strip with an etched border holds the localized description text.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createDataPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[1], strings[5], strings[0]));
        panel.add(nameLabel);
        panel.add(nameField, strings[2]);

        panel.add(typesLabel);
        panel.add(typesBox, strings[3]);

        panel.add(valueLabel);
        panel.add(valueField, strings[2]);

        // The checkbox carries its own text, so it has no separate label.
        panel.add(requiredBox, strings[4]);

        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private JPanel createButtonBar() {
        final JPanel panel = new JPanel(new MigLayout(strings[1], strings[25], ""));

        // `createButtonBar` runs once, from the constructor, so each button gets exactly one
        // action listener.
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                submitButtonActionPerformed();
            }
        });
        panel.add(submitButton, strings[24]);

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                cancelButtonActionPerformed();
            }
        });
        panel.add(cancelButton);

        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    /**
     * Reached from the Cancel button and from the window close, so both give the listener the same
     * `onCancel` call.
     */
    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * Enter and Escape are registered on the content pane, so they apply whichever field has
     * focus.
     */
    private void initStrokes() {
        UITools.setupStroke(
                (JComponent)dialog.getContentPane(),
                KeyEvent.VK_ENTER,
                strings[7],
                submitButton.getAction()
        );

        UITools.setupStroke(
                (JComponent)dialog.getContentPane(),
                KeyEvent.VK_ESCAPE,
                strings[6],
                cancelButton.getAction()
        );
    }

    private void initI18n() {
        panelDescriptionLabel.setText(resources.getString(strings[17]));
        nameLabel.setText(resources.getString(strings[16]));
        typesLabel.setText(resources.getString(strings[9]));
        valueLabel.setText(resources.getString(strings[15]));
        requiredBox.setText(resources.getString(strings[13]));
        submitButton.setText(resources.getString(strings[12]));
        submitButton.setMnemonic(resources.getChar(strings[10]));
        cancelButton.setText(resources.getString(strings[11]));
        cancelButton.setMnemonic(resources.getChar(strings[14]));
        // This runs after the texts are set, so both buttons take the width of the wider localized
        // label.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    /**
     * Entries are referenced by position throughout the class, so their order must not change.
     */
    private static final String[] strings = new String[]{
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
    };
    /**
     * Only a one-character input gets an extra XOR with 54 here; longer inputs pass through
     * unchanged before `decode` applies its key.
     */
    private static char[] toChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) charArray[0] ^= 54;
        return charArray;
    }
    // XORs each character with a repeating five-value key
    private static String decode(final char[] input) {
        // The array from `toChars` is overwritten in place; `intern` makes equal results share one
        // `String` instance.
        final char[] output = input;
        final int length = output.length;

        for (int i = 0; i < length; i++) {
            char c = output[i];
            char key;
            switch (i % 5) {
                case 0: key = 18;    break;
                case 1: key = 9;    break;
                case 2: key = 124;    break;
                case 3: key = 38;    break;
                default: key = 54;    break;
            }
            output[i] = (char)(c^key);
        }
        return new String(output).intern();
    }
}
