/*
 * Builds a modal dialog that edits one descriptor. The descriptor holds a virtual path and either
 * a local destination (a name with a browse button, two check boxes, and add and close options) or
 * a remote one chosen from a combo, plus recursive and overwrite flags. The constructor creates
 * the components, then runs initialize, which lays out the dialog, applies localized texts,
 * selects the local radio and binds listeners. Enabler bindings tie the local controls to the
 * local radio and the combo to the remote radio. Callers fill the form through setters and
 * setChoices, then call show. Each button handler hands the form itself to the stored
 * EntryDialogCallback.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.NoOpStringCallback;
import com.elrorio.inet.mft.subsystems.gui.StringCallback;
import com.elrorio.inet.mft.subsystems.gui.TextComponentInserter;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class DescriptorForm {

    /**
     * One fixed size of 500 by 530 shared by every instance, set in the static block.
     */
    private static final Dimension dialogSize;
    private final Resources resources;

    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel pathLabel;
    private final JTextField pathField;
    private final JRadioButton localRadio;
    private final JTextField nameField;
    private final JButton browseButton;
    private final JRadioButton remoteRadio;
    private final JComboBox choiceCombo;
    private final JCheckBox primaryCheckBox;
    private final JCheckBox secondaryCheckBox;
    private final JCheckBox addOptionCheckBox;
    private final JButton addButton;
    private final JCheckBox closeOptionCheckBox;
    private final JButton dlpButton;
    private final JCheckBox recursiveCheckBox;
    private final JCheckBox overwriteCheckBox;
    private final JButton resetButton;
    private final JButton variableButton;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Null until show runs; every on* handler dereferences it, so no handler may fire before show.
     */
    private EntryDialogCallback callback;

    /**
     * Starts as a no-op and is replaced by onFocusChanged; report always delegates to whichever
     * callback is current.
     */
    private StringCallback stringCallback;

    /**
     * Package-private so FormEnabledCondition can read addEnabled; setFieldsEnabled also combines
     * both flags with the local state.
     */
    boolean addEnabled;
    boolean closeEnabled;

    public DescriptorForm(final Component peer) {
        resources = new Resources(labels[40]);
        dialog = UITools.createDialog(peer);
        headerLabel = new JLabel();
        pathLabel = new JLabel();
        pathField = new JTextField();
        localRadio = new JRadioButton();
        nameField = new JTextField();
        browseButton = new JButton();
        remoteRadio = new JRadioButton();
        choiceCombo = new JComboBox();
        primaryCheckBox = new JCheckBox();
        secondaryCheckBox = new JCheckBox();
        addOptionCheckBox = new JCheckBox();
        addButton = new JButton();
        closeOptionCheckBox = new JCheckBox();
        dlpButton = new JButton();
        recursiveCheckBox = new JCheckBox();
        overwriteCheckBox = new JCheckBox();
        resetButton = new JButton();
        variableButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();
        stringCallback = new NoOpStringCallback();
        initialize();
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * The callback is stored before setVisible because the modal setVisible(true) blocks until the
     * dialog is hidden, and handlers run meanwhile.
     */
    public void show(final EntryDialogCallback callback) {
        Assert.notNull(callback);
        this.callback = callback;
        dialog.setVisible(true);
    }

    public void dispose() {
        dialog.dispose();
    }

    public String getPath() {
        return pathField.getText();
    }

    /**
     * A null or empty path falls back to the virtual path separator, so after this call the field
     * is never blank; for example, setPath("") shows the separator.
     */
    public void setPath(final String path) {
        pathField.setText(path != null && path.length() > 0 ?
                path : VirtualPathTools.getSeparator());
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(final String name) {
        nameField.setText(name);
    }

    public void setLocal(final boolean selected) {
        localRadio.setSelected(selected);
    }

    public boolean isLocal() {
        return localRadio.isSelected();
    }

    /**
     * Items are replaced, never appended. Afterwards the local fields are re-enabled to match the
     * local radio. The remote radio is enabled only when at least one choice exists, and the combo
     * only when choices exist and remote is selected. With zero entries, both stay disabled even
     * if remote was selected.
     */
    public void setChoices(final String... entries) {
        choiceCombo.removeAllItems();
        for (final String entry : entries) {
            choiceCombo.addItem(entry);
        }
        setFieldsEnabled(localRadio.isSelected());
        // The variable named empty is true when the combo holds at least one item.
        boolean empty = choiceCombo.getItemCount() > 0;
        remoteRadio.setEnabled(empty);
        setChoicesEnabled(empty && remoteRadio.isSelected());
    }

    /**
     * A choice must be selected, because toString is called on the selected item and a null item
     * throws NullPointerException.
     */
    public String getSelectedChoice() {
        return choiceCombo.getSelectedItem().toString();
    }

    public void setSelectedChoice(final String entry) {
        choiceCombo.setSelectedItem(entry);
    }

    public void setRemote(final boolean selected) {
        remoteRadio.setSelected(selected);
    }

    public boolean isRemote() {
        return remoteRadio.isSelected();
    }

    public boolean isPrimary() {
        return primaryCheckBox.isSelected();
    }

    public void setPrimary(boolean primary) {
        primaryCheckBox.setSelected(primary);
    }

    public boolean isSecondary() {
        return secondaryCheckBox.isSelected();
    }

    public void setSecondary(boolean secondary) {
        secondaryCheckBox.setSelected(secondary);
    }

    public boolean isOverwrite() {
        return overwriteCheckBox.isSelected();
    }

    public void setOverwrite(boolean overwrite) {
        overwriteCheckBox.setSelected(overwrite);
    }

    public boolean isRecursive() {
        return recursiveCheckBox.isSelected();
    }

    public void setRecursive(boolean recursive) {
        recursiveCheckBox.setSelected(recursive);
    }

    public boolean isAddOption() {
        return addOptionCheckBox.isSelected();
    }

    public void setAddOption(boolean addOption) {
        addOptionCheckBox.setSelected(addOption);
    }

    /**
     * The flag is stored so that setFieldsEnabled and FormEnabledCondition respect it later. The
     * two controls are set directly here, regardless of which radio is selected.
     */
    public void setAddEnabled(boolean enabled) {
        this.addEnabled = enabled;
        addOptionCheckBox.setEnabled(enabled);
        addButton.setEnabled(enabled);
    }

    public boolean isCloseOption() {
        return closeOptionCheckBox.isSelected();
    }

    public void setCloseOption(boolean closeOption) {
        closeOptionCheckBox.setSelected(closeOption);
    }

    /**
     * Stored for setFieldsEnabled and the close-option binding; both controls are set directly,
     * regardless of the radio state.
     */
    public void setCloseEnabled(boolean enabled) {
        this.closeEnabled = enabled;
        closeOptionCheckBox.setEnabled(enabled);
        dlpButton.setEnabled(enabled);
    }

    /**
     * The message goes to the target chosen by the last onFocusChanged, or nowhere if that was the
     * no-op callback.
     */
    public void report(final String message) {
        stringCallback.accept(message);
    }

    /**
     * Restores the defaults: the separator as path, an empty name, local selected, primary and
     * secondary on, and all other options off. The choices, the combo selection and the add and
     * close flags are left as they are.
     */
    public void reset() {
        pathField.setText(VirtualPathTools.getSeparator());
        nameField.setText("");
        localRadio.setSelected(true);
        remoteRadio.setSelected(false);
        primaryCheckBox.setSelected(true);
        secondaryCheckBox.setSelected(true);
        addOptionCheckBox.setSelected(false);
        closeOptionCheckBox.setSelected(false);
        overwriteCheckBox.setSelected(false);
        recursiveCheckBox.setSelected(false);
    }

    protected void setChoicesEnabled(final boolean enabled) {
        choiceCombo.setEnabled(enabled);
    }

    /**
     * Add and close options need both the argument and their flag. For example, enabled true with
     * addEnabled false disables addOptionCheckBox. addButton and dlpButton are not touched here.
     */
    protected void setFieldsEnabled(final boolean enabled) {
        nameField.setEnabled(enabled);
        browseButton.setEnabled(enabled);
        primaryCheckBox.setEnabled(enabled);
        secondaryCheckBox.setEnabled(enabled);
        addOptionCheckBox.setEnabled(enabled && addEnabled);
        closeOptionCheckBox.setEnabled(enabled && closeEnabled);
    }

    /**
     * Each handler below passes the form itself, so the callback reads every value through the
     * getters.
     */
    protected void onOpen() {
        callback.onOpen(this);
    }

    protected void onAdd() {
        callback.onAdd(this);
    }

    protected void onEditDlp() {
        callback.onDlpEditRequested(this);
    }

    protected void onSave() {
        callback.onSave(this);
    }

    protected void onOk() {
        callback.onFormApplied(this);
    }

    protected void onCancel() {
        callback.onFormCancelled(this);
    }

    protected void onChooseVariable() {
        callback.onVariableRequested(this);
    }

    // Text reported later goes into the text component that last had the focus, if any.
    protected void onFocusChanged(final FocusEvent e) {
        // A null opposite component fails the instanceof test and so selects the no-op callback.
        stringCallback = e.getOppositeComponent() instanceof JTextComponent ?
                new TextComponentInserter((JTextComponent) e.getOppositeComponent()) : new NoOpStringCallback();
    }

    /**
     * The local radio is selected before the Enabler bindings and listeners are attached in
     * bindListeners.
     */
    private void initialize() {
        configureDialog();
        applyTexts();
        selectDefault();
        bindListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // Closing the window does nothing by itself; the window listener added in bindListeners
        // decides.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(labels[14]));
        headerLabel.setText(resources.getString(labels[10]));
        pathLabel.setText(resources.getString(labels[26]));
        localRadio.setText(resources.getString(labels[12]));
        browseButton.setText(resources.getString(labels[16]));
        browseButton.setMnemonic(resources.getChar(labels[30]));
        remoteRadio.setText(resources.getString(labels[19]));
        primaryCheckBox.setText(resources.getString(labels[9]));
        secondaryCheckBox.setText(resources.getString(labels[24]));
        addOptionCheckBox.setText(resources.getString(labels[15]));
        addButton.setText(resources.getString(labels[28]));
        closeOptionCheckBox.setText(resources.getString(labels[29]));
        dlpButton.setText(resources.getString(labels[23]));
        recursiveCheckBox.setText(resources.getString(labels[25]));
        overwriteCheckBox.setText(resources.getString(labels[13]));
        resetButton.setText(resources.getString(labels[20]));
        resetButton.setMnemonic(resources.getChar(labels[18]));
        variableButton.setText(resources.getString(labels[21]));
        variableButton.setMnemonic(resources.getChar(labels[17]));
        okButton.setText(resources.getString(labels[11]));
        okButton.setMnemonic(resources.getChar(labels[8]));
        cancelButton.setText(resources.getString(labels[27]));
        cancelButton.setMnemonic(resources.getChar(labels[22]));
        // Runs after both texts are set, so the matched width fits the longer localized label.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void bindListeners() {
        // Grouping makes the two destination radios mutually exclusive, so exactly one of the
        // local or remote control sets is active.
        final ButtonGroup destinationGroup = new ButtonGroup();
        destinationGroup.add(localRadio);
        destinationGroup.add(remoteRadio);
        Enabler.bind(localRadio, nameField, browseButton, primaryCheckBox, secondaryCheckBox);
        // FormEnabledCondition reads addEnabled, so the add controls follow the local radio only
        // while adding is allowed.
        Enabler.bindWithCondition(localRadio, new FormEnabledCondition(this), addOptionCheckBox, addButton);
        Enabler.bindWithCondition(localRadio, new EnabledCondition2(this), closeOptionCheckBox, dlpButton);
        Enabler.bind(remoteRadio, choiceCombo);
        dialog.addWindowListener(new DescriptorWindowAdapter(this));
        browseButton.addActionListener(new ChooseFileActionListener(this));
        addButton.addActionListener(new AddActionListener(this));
        dlpButton.addActionListener(new CloseActionListener(this));
        resetButton.addActionListener(new ResetActionListener(this));
        variableButton.addActionListener(new UpdateActionListener(this));
        variableButton.addFocusListener(new FocusGainedAdapter(this));
        okButton.addActionListener(new FirstActionListener(this));
        cancelButton.addActionListener(new SecondActionListener(this));
        // Both text fields get the shared clipboard context menu from the registry.
        Registry.getClipboardMenuController().bind(pathField);
        Registry.getClipboardMenuController().bind(nameField);
        setupKeyStrokes();
    }

    /**
     * The combo is not editable, so only listed choices can be selected.
     */
    private void selectDefault() {
        localRadio.setSelected(true);
        choiceCombo.setEditable(false);
    }

    private JComponent createContentPane() {
        final JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
        contentPanel.add(createHeaderPanel(), labels[7]);
        contentPanel.add(createOptionsPanel(), labels[6]);
        contentPanel.add(createButtonPanel(), labels[5]);
        return contentPanel;
    }

    private JPanel createHeaderPanel() {
        final JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(headerLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    /**
     * Several cells share one constraint string. choiceCombo, addButton and dlpButton all use
     * labels[33], and recursive, overwrite and the path field use labels[35].
     */
    private JPanel createOptionsPanel() {
        final JPanel optionsPanel = new JPanel(new MigLayout(labels[2], labels[32], labels[38]));
        optionsPanel.add(pathLabel);
        optionsPanel.add(pathField, labels[35]);
        optionsPanel.add(localRadio);
        optionsPanel.add(nameField, labels[39]);
        optionsPanel.add(browseButton, labels[37]);
        optionsPanel.add(remoteRadio);
        optionsPanel.add(choiceCombo, labels[33]);
        optionsPanel.add(primaryCheckBox, labels[34]);
        optionsPanel.add(secondaryCheckBox, labels[34]);
        optionsPanel.add(addOptionCheckBox, labels[36]);
        optionsPanel.add(addButton, labels[33]);
        optionsPanel.add(closeOptionCheckBox, labels[36]);
        optionsPanel.add(dlpButton, labels[33]);
        optionsPanel.add(recursiveCheckBox, labels[35]);
        optionsPanel.add(overwriteCheckBox, labels[35]);
        optionsPanel.add(resetButton, labels[31]);
        optionsPanel.setBorder(UITools.createDataBorder());
        return optionsPanel;
    }

    /**
     * The variable button comes first, followed by OK and Cancel with the constraint from
     * labels[3].
     */
    private JPanel createButtonPanel() {
        final JPanel buttonPanel = new JPanel(new MigLayout(labels[2], labels[4], ""));
        buttonPanel.add(variableButton);
        buttonPanel.add(okButton, labels[3]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    /**
     * Enter and Escape are registered on the content pane under the names from labels, mapped to
     * the OK and Cancel button actions.
     */
    private void setupKeyStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ENTER, labels[1], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE, labels[0], cancelButton.getAction());
    }

    static {
        dialogSize = new Dimension(500, 530);
    }

    /**
     * Returns the input as a char array, XORing its character with a constant only when the length
     * is exactly 1.
     */
    private static char[] encodeChars(String chars) {
        int length;
        char[] schars = chars.toCharArray();
        if ((length = schars.length) == 1) {
            schars[0] ^= 60;
        }
        return schars;
    }

    /**
     * XORs each character in place with one of five key characters, chosen by index modulo 5, and
     * returns the interned result; the passed array is altered.
     */
    private static String decodeChars(char[] chars) {
        int length;
        char[] dchars = chars;
        for (int i = 0; (length = dchars.length) > i; ++i) {
            char c = dchars[i];
            char c2;
            switch (i % 5) {
                case 0: {
                    c2 = '\"';
                    break;
                }
                case 1: {
                    c2 = 'A';
                    break;
                }
                case 2: {
                    c2 = '\b';
                    break;
                }
                case 3: {
                    c2 = '/';
                    break;
                }
                default: {
                    c2 = '<';
                }
            }
            dchars[i] = (char)(c ^ c2);
        }
        return new String(dchars).intern();
    }

    /**
     * Resolved once at class initialization; the entries are used by index as the bundle name,
     * resource keys, layout constraints and key-binding names.
     */
    private static final String[] labels = {decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars(""))};
}
