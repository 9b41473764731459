/*
 * Builds a modal Swing dialog that shows a name, a value, a type picked from a list and an icon
 * image, and reports button presses to a PromptDialogListener. The constructor creates every
 * component, then lays them out, applies resource texts, makes the text fields read-only and wires
 * the listeners, in that order. show stores the listener and opens the dialog, which blocks
 * because it is modal, so the setters must be called before show and the getters are read
 * afterwards. The buttons and the window close are wired through helper listener classes, and the
 * on-handlers pass this dialog to the listener.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class PromptDialog {

    /**
     * Fixed initial size of 400 by 350 pixels, applied before the dialog is centred on its parent.
     */
    private static final Dimension dialogSize = new Dimension(400, 350);

    private final Resources resources;

    private final JDialog dialog;
    private final JLabel headerLabel;

    private final JLabel nameLabel;
    private final JTextField nameField;

    private final JLabel selectionLabel;
    private final JComboBox typeComboBox;

    private final JLabel valueLabel;
    private final JTextField valueField;

    private final JLabel descriptionLabel;
    private final JLabel iconLabel;
    private final JButton extraButton;

    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Set by show; the on-handlers call it directly, so they assume show has already run.
     */
    private PromptDialogListener controller;
    /**
     * The raw image bytes last given to setIcon, returned unchanged by getIcon.
     */
    private byte[] icon;
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    public PromptDialog(Component parentComponent) {
        boolean flip = WebThemePanel.counter != 0;
        // Titles, labels and mnemonics all come from a Resources instance built with STRINGS[4].
        resources = new Resources(STRINGS[4]);

        dialog = UITools.createDialog(parentComponent);
        headerLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        selectionLabel = new JLabel();
        typeComboBox = new JComboBox();
        valueLabel = new JLabel();
        valueField = new JTextField();
        descriptionLabel = new JLabel();
        iconLabel = new JLabel();
        extraButton = new JButton();
        cancelButton = new JButton();
        okButton = new JButton();

        // Runs only after every component field is assigned, since each step of initialize uses
        // them.
        initialize();
        if (flip) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    private void initialize() {
        // configureDialog must come first: it builds and installs the panels that the later steps
        // fill with text and listeners, and setupKeyStrokes reads the content pane it installs.
        configureDialog();
        applyResourceText();
        disableEditing();
        addListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // Closing the window does nothing on its own; the close is handled by the window listener
        // added in addListeners, and the dialog goes away only through code such as disposeDialog.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Modal, so the setVisible call in show blocks its caller until the dialog is hidden or
        // disposed.
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // The size is set first so that centring on the parent uses the final dimensions.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createHeaderPanel(), STRINGS[25]);
        contentPane.add(createFormPanel(), STRINGS[27]);
        contentPane.add(createButtonPanel(), STRINGS[26]);
        return contentPane;
    }

    private JPanel createHeaderPanel() {
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(headerLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    private JPanel createFormPanel() {
        // MigLayout takes layout, column and row constraints in that order, here from STRINGS[6],
        // STRINGS[9] and STRINGS[11].
        JPanel formPanel = new JPanel(new MigLayout(STRINGS[6], STRINGS[9], STRINGS[11]));
        formPanel.add(nameLabel);
        formPanel.add(nameField, STRINGS[8]);
        formPanel.add(valueLabel);
        formPanel.add(valueField, STRINGS[8]);
        formPanel.add(selectionLabel);
        // The add calls run in order and the constraint strings decide wrapping, so reordering
        // them changes the rows of the form.
        typeComboBox.setEditable(false);
        formPanel.add(typeComboBox, STRINGS[7]);
        formPanel.add(descriptionLabel, STRINGS[5]);
        formPanel.add(new JScrollPane(iconLabel), STRINGS[10]);
        formPanel.add(extraButton, STRINGS[8]);
        formPanel.setBorder(UITools.createDataBorder());
        return formPanel;
    }

    private void disableEditing() {
        valueField.setEditable(false);
        nameField.setEditable(false);
    }

    private JPanel createButtonPanel() {
        // The button row uses STRINGS[1] and STRINGS[2] as its layout and column constraints, with
        // no row constraints.
        JPanel buttonPanel = new JPanel(new MigLayout(STRINGS[1], STRINGS[2], ""));
        buttonPanel.add(okButton, STRINGS[0]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private void addListeners() {
        dialog.addWindowListener(new WindowCloseAdapter2(this));
        extraButton.addActionListener(new DelegatingActionListener(this));
        okButton.addActionListener(new SubsystemActionListener(this));
        cancelButton.addActionListener(new ActionForwarder2(this));
        setupKeyStrokes();
        // Both fields stay bound to the clipboard menu even though disableEditing has already made
        // them read-only.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(valueField);
    }

    /**
     * Each handler passes this dialog to the listener so it can read the fields; onOk calls
     * onAdded, onApply calls onRemoved and onCancel calls onUpdated.
     */
    protected void onOk() {
        controller.onAdded(this);
    }

    protected void onApply() {
        controller.onRemoved(this);
    }

    protected void onCancel() {
        controller.onUpdated(this);
    }

    /**
     * Treating a window close like cancel means the listener receives onUpdated in both cases.
     */
    protected void onClose() {
        onCancel();
    }

    private void setupKeyStrokes() {
        // Enter and Escape are bound under the keys STRINGS[13] and STRINGS[12]; the cast to
        // JComponent holds because configureDialog installed a JPanel as the content pane.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, STRINGS[13], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, STRINGS[12], cancelButton.getAction());
    }

    private void applyResourceText() {
        // The title starts from the STRINGS[3] text with an empty argument; setName rebuilds it
        // with the real name.
        dialog.setTitle(resources.getString(STRINGS[3], ""));
        headerLabel.setText(resources.getString(STRINGS[19]));
        nameLabel.setText(resources.getString(STRINGS[23]));
        selectionLabel.setText(resources.getString(STRINGS[16]));
        valueLabel.setText(resources.getString(STRINGS[18]));
        descriptionLabel.setText(resources.getString(STRINGS[22]));
        extraButton.setText(resources.getString(STRINGS[17]));
        extraButton.setMnemonic(resources.getChar(STRINGS[14]));
        okButton.setText(resources.getString(STRINGS[15]));
        okButton.setMnemonic(resources.getChar(STRINGS[24]));
        cancelButton.setText(resources.getString(STRINGS[20]));
        cancelButton.setMnemonic(resources.getChar(STRINGS[21]));
        // Called after the texts are set so the widths being matched belong to the final labels.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    /**
     * The listener is stored before setVisible because the modal dialog blocks there, and handlers
     * fired while it is open need it.
     */
    public void show(PromptDialogListener controller) {
        Assert.notNull(controller);
        this.controller = controller;

        dialog.setVisible(true);
    }

    public void disposeDialog() {
        dialog.dispose();
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
        // The title is rebuilt from the STRINGS[3] text with the name as its argument, so it
        // always matches the name shown in the field.
        dialog.setTitle(resources.getString(STRINGS[3], name));
    }

    /**
     * Sorts the caller's list in place, so the list must be modifiable and hold no nulls; the
     * combo box is editable only while it is refilled and read-only again afterwards.
     */
    public void setTypes(List<String> types) {
        boolean stopEarly = WebThemePanel.counter != 0;
        typeComboBox.setEditable(true);
        typeComboBox.removeAllItems();
        // Natural String order is case-sensitive: [b, A, a] becomes [A, a, b].
        Collections.sort(types);
        for (String type : types) {
            typeComboBox.addItem(type);
            if(stopEarly) {
                break;
            }
        }
        typeComboBox.setEditable(false);
    }

    public String getSelectedType() {
        // Requires a selection; with nothing selected, such as after setTypes with an empty list,
        // getSelectedItem returns null and this throws NullPointerException.
        return typeComboBox.getSelectedItem().toString();
    }

    public void setSelectedType(String type) {
        typeComboBox.setSelectedItem(type);
    }

    public String getValue() {
        return valueField.getText();
    }

    public void setValue(String value) {
        valueField.setText(value);
    }

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
        // The bytes must hold image data that ImageIcon can decode; the label shows it inside the
        // scroll pane built in createFormPanel.
        iconLabel.setIcon(new ImageIcon(icon));
    }

    // Prepares an encoded string constant for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3e;
        }
        return chars;
    }

    // Decodes an encoded string constant with a rotating XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
