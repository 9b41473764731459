/*
 * Builds a modal Swing dialog with a header, nine rows of label, text field and clickable icon,
 * and OK and Cancel buttons; all visible text comes from a resource bundle. The constructor
 * creates every component, and build then names the icons, lays out and configures the dialog,
 * attaches listeners and applies the localized text. open stores the listener and shows the
 * dialog. After that, icon clicks, OK and Cancel are reported to that listener, and close disposes
 * the dialog. Each row's text is read and written as a String array through StringTools split and
 * combine.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class TriggerEditorDialog {

    /**
     * Fixed window size, 400 pixels wide and 470 high, applied in configureDialog.
     */
    private final static Dimension dialogSize = new Dimension(400, 470);
    /**
     * Resource path of the image shown on every row, resolved against this class in the
     * constructor.
     */
    private static final String iconPath = decodeString(decodeChars(""));
    /**
     * Used in three ways: as the separator for split and combine, as the icon image description,
     * and as the text written by clearFields.
     */
    private static final String emptyString = "";

    /**
     * Bundle whose base name comes from the strings table; the title, header, row labels, button
     * texts and mnemonics are all looked up in it.
     */
    private final Resources resources;
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel firstLabel;
    private final JTextField firstField;
    private final JLabel firstIcon;
    private final JLabel secondLabel;
    private final JTextField secondField;
    private final JLabel secondIcon;
    private final JLabel thirdLabel;
    private final JTextField thirdField;
    private final JLabel thirdIcon;
    private final JLabel fourthLabel;
    private final JTextField fourthField;
    private final JLabel fourthIcon;
    private final JLabel fifthLabel;
    private final JTextField fifthField;
    private final JLabel fifthIcon;
    private final JLabel sixthLabel;
    private final JTextField sixthField;
    private final JLabel sixthIcon;
    private final JLabel seventhLabel;
    private final JTextField seventhField;
    private final JLabel seventhIcon;
    private final JLabel eighthLabel;
    private final JTextField eighthField;
    private final JLabel eighthIcon;
    private final JLabel ninthLabel;
    private final JTextField ninthField;
    private final JLabel ninthIcon;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Set by open and read by onLabelClicked, onConfirm and onCancel; it stays null until open
     * runs, so those methods need open to have been called first.
     */
    private TriggerEditorListener listener;

    public TriggerEditorDialog() {
        // Class initialization, including the static block that fills strings, finishes before any
        // constructor runs, so the indexed key is already available here.
        this.resources = new Resources(strings[27]);
        // The dialog's parent is the registry's frame, which configureDialog later uses to centre
        // the window.
        dialog = UITools.createDialog(Registry.getFrame());

        headerLabel = new JLabel();
        firstLabel = new JLabel();
        firstField = new JTextField();
        // Each of the nine icon labels loads the same image, with the empty description constant
        // passed as the image description.
        firstIcon = new JLabel(new ImageIcon(TriggerEditorDialog.class.getResource(iconPath), emptyString));
        secondLabel = new JLabel();
        secondField = new JTextField();
        secondIcon = new JLabel(new ImageIcon(TriggerEditorDialog.class.getResource(iconPath), emptyString));
        thirdLabel = new JLabel();
        thirdField = new JTextField();
        thirdIcon = new JLabel(new ImageIcon(TriggerEditorDialog.class.getResource(iconPath), emptyString));
        fourthLabel = new JLabel();
        fourthField = new JTextField();
        fourthIcon = new JLabel(new ImageIcon(TriggerEditorDialog.class.getResource(iconPath), emptyString));
        fifthLabel = new JLabel();
        fifthField = new JTextField();
        fifthIcon = new JLabel(new ImageIcon(TriggerEditorDialog.class.getResource(iconPath), emptyString));
        sixthLabel = new JLabel();
        sixthField = new JTextField();
        sixthIcon = new JLabel(new ImageIcon(TriggerEditorDialog.class.getResource(iconPath), emptyString));
        seventhLabel = new JLabel();
        seventhField = new JTextField();
        seventhIcon = new JLabel(new ImageIcon(TriggerEditorDialog.class.getResource(iconPath), emptyString));
        eighthLabel = new JLabel();
        eighthField = new JTextField();
        eighthIcon = new JLabel(new ImageIcon(TriggerEditorDialog.class.getResource(iconPath), emptyString));
        ninthLabel = new JLabel();
        ninthField = new JTextField();
        ninthIcon = new JLabel(new ImageIcon(TriggerEditorDialog.class.getResource(iconPath), emptyString));
        okButton = new JButton();
        cancelButton = new JButton();

        // All components are final and created above, because build lays them out and wires them
        // and needs every one to exist.
        build();
    }

    public void open(TriggerEditorListener listener) {
        Assert.notNull(listener);
        // The listener is stored before setVisible because the dialog is modal. setVisible(true)
        // blocks until the dialog is hidden or disposed, and any event raised during that time
        // already goes to this listener.
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void close() {
        // Disposing hides the dialog and frees its native resources; if open is still blocked in
        // setVisible, this lets that call return.
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * Reads the first row through StringTools.split, using the same separator constant that
     * setFirstValues passes to combine; the other eight getter and setter pairs follow this
     * pattern for their own rows.
     */
    public String[] getFirstValues() {
        return StringTools.split(firstField.getText(), emptyString, false);
    }

    public void setFirstValues(String[] variables) {
        // Replaces the row's whole text; whatever the field held before is not kept.
        firstField.setText(StringTools.combine(emptyString, variables));
    }

    public String[] getSecondValues() {
        return StringTools.split(secondField.getText(), emptyString, false);
    }

    public void setSecondValues(String[] variables) {
        secondField.setText(StringTools.combine(emptyString, variables));
    }

    public String[] getThirdValues() {
        return StringTools.split(thirdField.getText(), emptyString, false);
    }

    public void setThirdValues(String[] variables) {
        thirdField.setText(StringTools.combine(emptyString, variables));
    }

    public String[] getFourthValues() {
        return StringTools.split(fourthField.getText(), emptyString, false);
    }

    public void setFourthValues(String[] variables) {
        fourthField.setText(StringTools.combine(emptyString, variables));
    }

    public String[] getFifthValues() {
        return StringTools.split(fifthField.getText(), emptyString, false);
    }

    public void setFifthValues(String[] variables) {
        fifthField.setText(StringTools.combine(emptyString, variables));
    }

    public String[] getSixthValues() {
        return StringTools.split(sixthField.getText(), emptyString, false);
    }

    public void setSixthValues(String[] variables) {
        sixthField.setText(StringTools.combine(emptyString, variables));
    }

    public String[] getSeventhValues() {
        return StringTools.split(seventhField.getText(), emptyString, false);
    }

    public void setSeventhValues(String[] variables) {
        seventhField.setText(StringTools.combine(emptyString, variables));
    }

    public String[] getEighthValues() {
        return StringTools.split(eighthField.getText(), emptyString, false);
    }

    public void setEighthValues(String[] variables) {
        eighthField.setText(StringTools.combine(emptyString, variables));
    }

    public String[] getNinthValues() {
        return StringTools.split(ninthField.getText(), emptyString, false);
    }

    public void setNinthValues(String[] variables) {
        ninthField.setText(StringTools.combine(emptyString, variables));
    }

    protected void onLabelClicked(JLabel label) {
        // Passes the clicked icon's component name, assigned in nameLabels, so the listener can
        // tell which row was clicked.
        listener.onFieldAction(this, label.getName());
    }

    public void clearFields() {
        // Empties all nine text fields; the labels, icons and stored listener are left unchanged.
        firstField.setText(emptyString);
        secondField.setText(emptyString);
        thirdField.setText(emptyString);
        fourthField.setText(emptyString);
        fifthField.setText(emptyString);
        sixthField.setText(emptyString);
        seventhField.setText(emptyString);
        eighthField.setText(emptyString);
        ninthField.setText(emptyString);
    }

    protected void onConfirm() {
        // Invoked through OkActionListener; it only reports to the listener and does not close the
        // dialog itself.
        listener.onEditorConfirm(this);
    }

    protected void onCancel() {
        // Invoked through CancelActionListener; like onConfirm, it only reports and leaves closing
        // to close().
        listener.onEditorCancel(this);
    }

    private void build() {
        // Order matters here: configureDialog installs the content pane that bindListeners then
        // casts to JComponent for the key bindings.
        nameLabels();
        configureDialog();
        bindListeners();
        applyLocalizedText();
    }

    private void nameLabels() {
        // Each icon gets its own name from the table. The indices do not follow row order, so this
        // list alone defines the row-to-name mapping, and the listener can tell rows apart only if
        // these names differ.
        firstIcon.setName(strings[23]);
        secondIcon.setName(strings[20]);
        thirdIcon.setName(strings[19]);
        fourthIcon.setName(strings[22]);
        fifthIcon.setName(strings[26]);
        sixthIcon.setName(strings[25]);
        seventhIcon.setName(strings[18]);
        eighthIcon.setName(strings[24]);
        ninthIcon.setName(strings[21]);
    }

    private void configureDialog() {
        // The content pane is the JPanel returned by buildContentPane, which is why the JComponent
        // cast in bindListeners holds.
        dialog.setContentPane(buildContentPane());
        // The window's close control does nothing by itself; closing has to go through code, such
        // as close() or the window listener added in bindListeners.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Being modal is what makes setVisible in open block until the dialog goes away.
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Centres the dialog over the registry frame given when it was created.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void bindListeners() {
        dialog.addWindowListener(new LabelWindowAdapter(this));
        // A single mouse listener instance is shared by all nine icons.
        LabelMouseAdapter mouseListener = new LabelMouseAdapter(this);
        firstIcon.addMouseListener(mouseListener);
        secondIcon.addMouseListener(mouseListener);
        thirdIcon.addMouseListener(mouseListener);
        fourthIcon.addMouseListener(mouseListener);
        fifthIcon.addMouseListener(mouseListener);
        sixthIcon.addMouseListener(mouseListener);
        seventhIcon.addMouseListener(mouseListener);
        eighthIcon.addMouseListener(mouseListener);
        ninthIcon.addMouseListener(mouseListener);

        // Each button gets its own listener object, tied to this dialog.
        okButton.addActionListener(new OkActionListener(this));
        cancelButton.addActionListener(new CancelActionListener(this));
        // Binds Enter and Escape on the content pane through UITools, each under its own action
        // name from the table and paired with the matching button's Action.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[28], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[29], cancelButton.getAction());

        // Each of the nine text fields is registered with the registry's clipboard menu
        // controller.
        Registry.getClipboardMenuController().bind(firstField);
        Registry.getClipboardMenuController().bind(secondField);
        Registry.getClipboardMenuController().bind(thirdField);
        Registry.getClipboardMenuController().bind(fourthField);
        Registry.getClipboardMenuController().bind(fifthField);
        Registry.getClipboardMenuController().bind(sixthField);
        Registry.getClipboardMenuController().bind(seventhField);
        Registry.getClipboardMenuController().bind(eighthField);
        Registry.getClipboardMenuController().bind(ninthField);
    }

    private void applyLocalizedText() {
        // The title, header, nine row labels and both button texts are looked up by key in the
        // bundle.
        dialog.setTitle(resources.getString(strings[4]));
        headerLabel.setText(resources.getString(strings[13]));
        firstLabel.setText(resources.getString(strings[8]));
        secondLabel.setText(resources.getString(strings[7]));
        thirdLabel.setText(resources.getString(strings[5]));
        fourthLabel.setText(resources.getString(strings[2]));
        fifthLabel.setText(resources.getString(strings[10]));
        sixthLabel.setText(resources.getString(strings[11]));
        seventhLabel.setText(resources.getString(strings[1]));
        eighthLabel.setText(resources.getString(strings[14]));
        ninthLabel.setText(resources.getString(strings[9]));
        okButton.setText(resources.getString(strings[0]));
        // Mnemonics come from the same bundle, read as characters with getChar.
        okButton.setMnemonic(resources.getChar(strings[6]));
        cancelButton.setText(resources.getString(strings[3]));
        cancelButton.setMnemonic(resources.getChar(strings[12]));
        // Runs after both button texts are set, so it sees the final button labels.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JComponent buildContentPane() {
        // No gaps between regions; the three constraint constants from the table decide where the
        // header, fields and buttons are placed.
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
        contentPanel.add(buildHeaderPanel(), strings[17]);
        contentPanel.add(buildFieldsPanel(), strings[15]);
        contentPanel.add(buildButtonPanel(), strings[16]);

        return contentPanel;
    }

    private JPanel buildHeaderPanel() {
        // Left-aligned flow with 12-pixel horizontal and vertical gaps, on a white background.
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(headerLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());

        return headerPanel;
    }

    private JPanel buildFieldsPanel() {
        // MigLayout takes layout, column and row constraints in that order; here all three come
        // from the table.
        JPanel dataPanel = new JPanel(new MigLayout(strings[31], strings[34], strings[35]));

        // Each row adds label, field and icon in sequence, and only the icon cell gets the shared
        // extra constraint.
        dataPanel.add(firstLabel);
        dataPanel.add(firstField);
        dataPanel.add(firstIcon, strings[33]);

        dataPanel.add(secondLabel);
        dataPanel.add(secondField);
        dataPanel.add(secondIcon, strings[33]);

        dataPanel.add(thirdLabel);
        dataPanel.add(thirdField);
        dataPanel.add(thirdIcon, strings[33]);

        dataPanel.add(fourthLabel);
        dataPanel.add(fourthField);
        dataPanel.add(fourthIcon, strings[33]);

        dataPanel.add(fifthLabel);
        dataPanel.add(fifthField);
        dataPanel.add(fifthIcon, strings[33]);

        dataPanel.add(sixthLabel);
        dataPanel.add(sixthField);
        dataPanel.add(sixthIcon, strings[33]);

        dataPanel.add(seventhLabel);
        dataPanel.add(seventhField);
        dataPanel.add(seventhIcon, strings[33]);

        dataPanel.add(eighthLabel);
        dataPanel.add(eighthField);
        dataPanel.add(eighthIcon, strings[33]);

        dataPanel.add(ninthLabel);
        dataPanel.add(ninthField);
        dataPanel.add(ninthIcon, strings[33]);

        dataPanel.setBorder(UITools.createDataBorder());

        return dataPanel;
    }

    private JPanel buildButtonPanel() {
        // Shares its layout constraints with the fields panel but has its own column constraints
        // and an empty row constraint.
        JPanel buttonPanel = new JPanel(new MigLayout(strings[31], strings[32], emptyString));
        // Only the OK button gets an extra component constraint.
        buttonPanel.add(okButton, strings[30]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());

        return buttonPanel;
    }

    // First step of decoding an encoded string constant.
    private static char[] decodeChars(String text) {
        // toCharArray returns a new array, so the in-place changes here and in decodeString never
        // alter the argument string.
        char[] arr = text.toCharArray();
        // Only a one-character input is changed here: that character is XORed with 61, then again
        // with 108 at index 0 in decodeString.
        if (arr.length == 1) arr[0] ^= 61;
        return arr;
    }

    // Second step: XORs each character with a repeating five-value key.
    private static String decodeString(char[] chars) {
        // The key repeats every five positions, so, for example, index 7 uses the same value as
        // index 2 (7 % 5 = 2, giving 24).
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 108 : i % 5 == 1 ? 52 : i % 5 == 2 ? 24 : i % 5 == 3 ? 47 : 61));
        }
        // Interning makes equal results share one instance.
        return new String(chars).intern();
    }

    /**
     * Table of 36 constants read by index for bundle keys, component names, key-binding names and
     * layout constraints; every entry from 0 to 35 is read somewhere in this class.
     */
    private static final String[] strings;
    static {
        // Filled once during class initialization, before any constructor can run.
        String[] s = new String[36];
        s[0] = decodeString(decodeChars(""));
        s[1] = decodeString(decodeChars(""));
        s[2] = decodeString(decodeChars(""));
        s[3] = decodeString(decodeChars(""));
        s[4] = decodeString(decodeChars(""));
        s[5] = decodeString(decodeChars(""));
        s[6] = decodeString(decodeChars(""));
        s[7] = decodeString(decodeChars(""));
        s[8] = decodeString(decodeChars(""));
        s[9] = decodeString(decodeChars(""));
        s[10] = decodeString(decodeChars(""));
        s[11] = decodeString(decodeChars(""));
        s[12] = decodeString(decodeChars(""));
        s[13] = decodeString(decodeChars(""));
        s[14] = decodeString(decodeChars(""));
        s[15] = decodeString(decodeChars(""));
        s[16] = decodeString(decodeChars(""));
        s[17] = decodeString(decodeChars(""));
        s[18] = decodeString(decodeChars(""));
        s[19] = decodeString(decodeChars(""));
        s[20] = decodeString(decodeChars(""));
        s[21] = decodeString(decodeChars(""));
        s[22] = decodeString(decodeChars(""));
        s[23] = decodeString(decodeChars(""));
        s[24] = decodeString(decodeChars(""));
        s[25] = decodeString(decodeChars(""));
        s[26] = decodeString(decodeChars(""));
        s[27] = decodeString(decodeChars(""));
        s[28] = decodeString(decodeChars(""));
        s[29] = decodeString(decodeChars(""));
        s[30] = decodeString(decodeChars(""));
        s[31] = decodeString(decodeChars(""));
        s[32] = decodeString(decodeChars(""));
        s[33] = decodeString(decodeChars(""));
        s[34] = decodeString(decodeChars(""));
        s[35] = decodeString(decodeChars(""));
        // Assigned only after every slot is set, so the field never holds a partly filled array.
        strings = s;
    }
}
