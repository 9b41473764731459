/*
 * Builds a modal dialog with a white title banner, one labelled text field and OK/Cancel buttons,
 * used to enter or change a single value. The constructor creates and wires every widget up front.
 * Show stores a required listener and then blocks in setVisible until the dialog is hidden or
 * disposed. The OK and Cancel buttons call onOk and onCancel, which only notify the listener, so
 * the listener decides whether to read getValue and call close. Labels, layout constraints and the
 * bundle name come from a 19-entry string table decoded at class load.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class DriverEditDialog {

    /**
     * A fixed size in pixels, applied in configureDialog; the dialog is never packed to fit its
     * content.
     */
    private final static Dimension DIALOG_SIZE = new Dimension(400, 200);
    private final Resources resources;
    private final JDialog dialog;
    private final JLabel titleLabel;
    private final JLabel fieldLabel;
    private final JTextField valueField;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Stays null until show assigns it. The buttons can only be reached while the modal dialog is
     * visible, which happens after the assignment.
     */
    private DriverEditDialogListener listener;

    public DriverEditDialog(Component component) {
        // The bundle name is read from the static string table, which is complete before any
        // constructor runs.
        resources = new Resources(strings[16]);
        dialog = UITools.createDialog(component);
        titleLabel = new JLabel();
        fieldLabel = new JLabel();
        valueField = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();
        // Called only after every widget field is assigned, because the panels, listeners and
        // texts all use them.
        initComponents();
    }

    /**
     * Assert rejects a null listener before the dialog appears. Because the dialog is modal,
     * setVisible returns only once it is hidden or disposed, so code after show runs when the user
     * is done.
     */
    public void show(DriverEditDialogListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void close() {
        // Disposing hides the modal dialog, which lets the blocked show call return.
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getValue() {
        // Returns the raw field text, with no trimming or validation.
        return valueField.getText();
    }

    public void setValue(String value) {
        valueField.setText(value);
    }

    public void clear() {
        valueField.setText("");
    }

    protected void onOk() {
        // Does not close the dialog. The listener must call close to accept the value; otherwise
        // the dialog stays open for correction.
        listener.onConfirm(this);
    }

    protected void onCancel() {
        // Likewise leaves the dialog open unless the listener closes it.
        listener.onCancelled(this);
    }

    private void initComponents() {
        // The content pane must exist before addListeners binds keys on it. setTexts comes last,
        // so that the button widths are matched after their texts are set.
        configureDialog();
        addListeners();
        setTexts();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // Closing from the title bar does nothing by itself; the window listener added in
        // addListeners decides what happens.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Modal, so setVisible in show blocks the caller until the dialog is hidden.
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // Centres the dialog on the owner that UITools.createDialog derived from the constructor's
        // component.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void addListeners() {
        dialog.addWindowListener(new DriverEditCloseListener(this));
        okButton.addActionListener(new OkListener(this));
        cancelButton.addActionListener(new CancelListener2(this));
        // The cast holds because configureDialog has already installed the JPanel from
        // createContentPane as the content pane.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[8], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[7], cancelButton.getAction());
        // Gives the value field the application's shared clipboard menu.
        Registry.getClipboardMenuController().bind(valueField);
    }

    private void setTexts() {
        dialog.setTitle(resources.getString(strings[15]));
        titleLabel.setText(resources.getString(strings[10]));
        fieldLabel.setText(resources.getString(strings[11]));
        okButton.setText(resources.getString(strings[9]));
        // Mnemonics are read as single chars from the bundle, next to their button labels.
        okButton.setMnemonic(resources.getChar(strings[13]));
        cancelButton.setText(resources.getString(strings[12]));
        cancelButton.setMnemonic(resources.getChar(strings[14]));
        // Run after both texts are set, since the common width depends on the longer label.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JComponent createContentPane() {
        // A BorderLayout with zero gaps holding the title, input and button panels, each placed by
        // a constraint from the string table.
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createTitlePanel(), strings[2]);
        contentPane.add(createInputPanel(), strings[0]);
        contentPane.add(createButtonPanel(), strings[1]);
        return contentPane;
    }

    private JPanel createTitlePanel() {
        // Left-aligned with 12-pixel horizontal and vertical gaps, on white, with an etched
        // border.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(titleLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createInputPanel() {
        // The MigLayout layout, column and row constraints come from the table. The layout
        // constraint strings[6] is shared with the button panel, and the field gets its own
        // component constraint.
        JPanel panel = new JPanel(new MigLayout(strings[6], strings[3], strings[4]));
        panel.add(fieldLabel);
        panel.add(valueField, strings[5]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // Reuses the input panel's layout constraint, with its own column constraint and no row
        // constraint.
        JPanel panel = new JPanel(new MigLayout(strings[6], strings[17], ""));
        // Only the OK button gets a component constraint; Cancel follows it with the defaults.
        panel.add(okButton, strings[18]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }
    private static final String[] strings;
    static{

        // Decoded once at class load. The indices used above depend on this exact order of 19
        // entries.
        char[][] chars = {

                /* 0 */ decodeChars(""),
                /* 1 */
                decodeChars(""),
                /* 2 */
                decodeChars(""),
                /* 3 */
                decodeChars(""),
                /* 4 */
                decodeChars(""),
                /* 5 */
                decodeChars(""),
                /* 6 */
                decodeChars(""),
                /* 7 */
                decodeChars(""),
                /* 8 */
                decodeChars(""),
                /* 9 */
                decodeChars(""),
                /* 10 */
                decodeChars(""),
                /* 11 */
                decodeChars(""),
                /* 12 */
                decodeChars(""),
                /* 13 */
                decodeChars(""),
                /* 14 */
                decodeChars(""),
                /* 15 */
                decodeChars(""),
                /* 16 */
                decodeChars(""),
                /* 17 */
                decodeChars(""),
                /* 18 */
                decodeChars(""),

        };

        strings = new String[chars.length];

        for(int i = 0; i < chars.length; i ++){

            strings[i] = decodeString(chars[i]);

        }


    }
    /**
     * Changes the input only when it is a single character, by XOR with 0x61; other lengths pass
     * through unchanged.
     */
    private static char[] decodeChars(String str) {

        char[] chars = str.toCharArray();

        if (chars.length == 1) {

            char c = chars[0];
            c ^= 0x61;
            chars[0] = c;

        }

        return chars;


    }
    /**
     * XORs each char with the five keys in turn, chosen by index modulo 5, so index 9 uses
     * keys[4]. Works in place and interns the result.
     */
    private static String decodeString(char[] chars) {

        char[] keys = {

                /* 0 */ 0x2d,
                /* 1 */ 0x6c,
                /* 2 */ 0x21,
                /* 3 */ 0x74,
                /* 4 */ 0x61

        };

        for (int i = 0, k = chars.length; i < k; i++) {

            char c = chars[i];
            c ^= keys[i % keys.length];

            chars[i] = c;

        }

        return new String(chars).intern();

    }
}
