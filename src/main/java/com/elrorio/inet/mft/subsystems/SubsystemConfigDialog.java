/*
 * Builds and runs a modal Swing dialog for editing one subsystem entry: name, host, address, type,
 * user, port, region, secret and note fields, plus an optional check-and-combo pair and an
 * advanced group that callers add or remove at run time. The constructor creates every component,
 * then initialize lays them out, sets their texts from Resources and wires listeners. Callers
 * supply the type list and the per-type maps through setOptions, which set the port default and
 * which controls are enabled for the selected type. show stores a DialogListener3 and opens the
 * dialog, and the on* methods pass the dialog itself to that listener's callbacks.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SubsystemConfigDialog {

    private final Resources resources;

    private final JDialog dialog;
    private final JLabel headerLabel;

    private final JLabel nameLabel;
    private final JTextField nameField;

    private final JLabel hostLabel;
    private final JTextField hostField;

    private final JLabel addressLabel;
    private final JTextField addressField;

    private final JLabel typeLabel;
    private final JComboBox typeCombo;

    private final JLabel userLabel;
    private final JTextField userField;

    private final JLabel portLabel;
    private final PortSpinner portSpinner;

    private final JLabel regionLabel;
    private final JTextField regionField;

    private final JLabel secretLabel;
    private final JPasswordField secretField;

    private final JCheckBox optionalCheck;
    private final JComboBox optionalCombo;

    private final JLabel secondLabel;
    private final JTextField secondField;
    private final JButton actionButton;

    private final JLabel thirdLabel;
    private final JPasswordField confirmField;

    private final JLabel noteLabel;
    private final JTextField noteField;

    private final JButton okButton;
    private final JButton cancelButton;
    private final JButton helpButton;

    private final JPanel fieldPanel;
    /**
     * Set only by show; every on* method calls it, so they depend on show having been called
     * first.
     */
    private DialogListener3 listener;
    /**
     * The three maps are keyed by the text of the selected type. They start out null, and
     * applyPortDefault, updateOptionalControls and updateNoteControls read them, so setOptions
     * must run before refresh.
     */
    private Map<String, Integer> portDefaults;
    private Map<String, Boolean> optionalEnabled;
    private Map<String, Boolean> noteEnabled;
    /**
     * Only the optional pair has a shown flag; showAdvanced and hideAdvanced keep no such state.
     */
    private boolean optionalShown;

    private static final Dimension DIALOG_SIZE = new Dimension(450, 530);

    public SubsystemConfigDialog(Component parent) {
        boolean flip = TradingPartnerPanel.readOnly;
        // labels is a static array, so it is already filled during class initialization, before
        // any constructor runs.
        this.resources = new Resources(labels[10]);

        this.dialog = UITools.createDialog(parent);

        this.headerLabel = new JLabel();

        this.nameLabel = new JLabel();
        this.nameField = new JTextField();

        this.hostLabel = new JLabel();
        this.hostField = new JTextField();

        this.addressLabel = new JLabel();
        this.addressField = new JTextField();

        this.typeLabel = new JLabel();
        this.typeCombo = new JComboBox<String>();

        this.userLabel = new JLabel();
        this.userField = new JTextField();

        this.portLabel = new JLabel();
        // The port spinner accepts values 1 through 65535 only.
        this.portSpinner = new PortSpinner(1, 65535);

        this.regionLabel = new JLabel();
        this.regionField = new JTextField();

        this.secretLabel = new JLabel();
        this.secretField = new JPasswordField();
        this.optionalCheck = new JCheckBox();
        this.optionalCombo = new JComboBox<String>();

        this.secondLabel = new JLabel();
        this.secondField = new JTextField();
        this.actionButton = new JButton();

        this.thirdLabel = new JLabel();
        this.confirmField = new JPasswordField();

        this.noteLabel = new JLabel();
        this.noteField = new JTextField();

        this.okButton = new JButton();
        this.cancelButton = new JButton();
        this.helpButton = new JButton();

        this.fieldPanel = new JPanel();

        // initialize lays out, labels and wires the fields, so every assignment above has to come
        // before this call.
        initialize();
        if (flip) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public void show(DialogListener3 listener) {
        Assert.notNull(listener);
        this.listener = listener;
        // The dialog is modal, so setVisible(true) blocks the calling thread until the dialog is
        // hidden or disposed; callbacks fired meanwhile already see the stored listener.
        dialog.setVisible(true);
    }

    public void close() {
        // dispose releases the window. The close box alone does nothing under DO_NOTHING_ON_CLOSE,
        // so the caller has to close it.
        dialog.dispose();
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    public String getHost() {
        return hostField.getText();
    }

    public void setHost(String host) {
        hostField.setText(host);
    }

    public String getAddress() {
        return addressField.getText();
    }

    public void setAddress(String address) {
        addressField.setText(address);
    }

    public String getType() {
        Object object = typeCombo.getSelectedItem();
        // No selection gives an empty string, so the per-type map lookups match only if a map
        // holds an empty-string key.
        return object != null ? object.toString() : "";
    }

    public void setType(String type) {
        typeCombo.setSelectedItem(type);
    }

    /**
     * The maps are stored by reference. Refilling the type combo selects its first item, and the
     * port default and enablement that follow are computed for that item.
     */
    public void setOptions(String[] types, Map<String, Integer> portDefaults, Map<String, Boolean> optionalEnabled,
                           Map<String, Boolean> noteEnabled) {
        this.portDefaults = portDefaults;
        this.optionalEnabled = optionalEnabled;
        this.noteEnabled = noteEnabled;

        fillComboBox(typeCombo, types);
        applyPortDefault();
        updateOptionalControls();
        updateNoteControls();
    }

    public String getUser() {
        return userField.getText();
    }

    public void setUser(String user) {
        userField.setText(user);
    }

    public int getPort() {
        return portSpinner.getIntValue();
    }

    public void setPort(int port) {
        portSpinner.setIntValue(port);
    }

    public String getRegion() {
        return regionField.getText();
    }

    public void setRegion(String region) {
        regionField.setText(region);
    }

    public String getSecret() {
        return new String(secretField.getPassword());
    }

    public void setSecret(String secret) {
        secretField.setText(secret);
    }

    public String getOptionalChoice() {
        // Returns an empty string whenever the check box is off, whatever the combo still holds.
        Object object = optionalCheck.isSelected() ? optionalCombo.getSelectedItem() : null;
        return object != null ? object.toString() : "";
    }

    public void setOptionalChoice(String choice) {
        if (StringTools.isValidString(choice)) {
            optionalCheck.setSelected(true);
            optionalCombo.setSelectedItem(choice);
            if (!TradingPartnerPanel.readOnly) {
                return;
            }
        }
        optionalCheck.setSelected(false);
    }

    public String getConfirm() {
        return secondField.getText();
    }

    public void setConfirm(String password) {
        secondField.setText(password);
    }

    public String getSecondSecret() {
        return new String(confirmField.getPassword());
    }

    public void setSecondSecret(String secret) {
        confirmField.setText(secret);
    }

    public void setTypes(String[] types) {
        fillComboBox(optionalCombo, types);
        // With an empty array the check box is disabled, so no optional choice can be picked.
        optionalCheck.setEnabled(types.length > 0);
    }

    public void showOptional() {
        // The components are appended after the note row, so the pair shows at the end of the
        // field grid; adding a component the panel already holds moves it rather than duplicating
        // it.
        fieldPanel.add(optionalCheck);
        fieldPanel.add(optionalCombo, labels[5]);
        optionalShown = true;
    }

    public void hideOptional() {
        fieldPanel.remove(optionalCheck);
        fieldPanel.remove(optionalCombo);
        optionalShown = false;
    }

    public boolean isOptionalShown() {
        return optionalShown;
    }

    public void showAdvanced() {
        // Adds the label, field, action button, second label and confirm field in that order; each
        // component's constraint decides where the rows break.
        fieldPanel.add(secondLabel);
        fieldPanel.add(secondField, labels[36]);
        fieldPanel.add(actionButton, labels[5]);
        fieldPanel.add(thirdLabel);
        fieldPanel.add(confirmField, labels[4]);
    }

    public void hideAdvanced() {
        // Removing a component the panel does not hold has no effect, so this can be called when
        // the group was never shown.
        fieldPanel.remove(secondLabel);
        fieldPanel.remove(secondField);
        fieldPanel.remove(actionButton);
        fieldPanel.remove(thirdLabel);
        fieldPanel.remove(confirmField);
    }

    public String getNote() {
        return noteField.getText();
    }

    public void setNote(String note) {
        noteField.setText(note);
    }

    /**
     * Each on* method passes this dialog to one listener callback: save goes to onItemUpdated,
     * test to onItemFailed, connect to onItemAdded and cancel to onItemRemoved.
     */
    public void onSave() {
        listener.onItemUpdated(this);
    }

    /**
     * Recomputes the port default and the enabled state for the type selected now; the maps must
     * already be set by setOptions or the lookups throw NullPointerException.
     */
    public void refresh() {
        applyPortDefault();
        updateOptionalControls();
        updateNoteControls();
    }

    public void onTest() {
        listener.onItemFailed(this);
    }

    public void onConnect() {
        listener.onItemAdded(this);
    }

    public void onCancel() {
        listener.onItemRemoved(this);
    }

    /**
     * Closing the window is handled as a cancel, so the listener gets onItemRemoved either way.
     */
    public void onClosing() {
        onCancel();
    }

    // Initialization methods

    private void initialize() {
        // Order matters: configureDialog installs the content pane that setupShortcuts, reached
        // through bindListeners, casts and binds keys on.
        configureDialog();
        applyTexts();
        bindListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // The close box does nothing by itself; the WindowClosingAdapter added in bindListeners
        // handles it.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // setSize comes first, so centring on the owner uses the final 450 by 530 size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent createContentPane() {
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
        contentPanel.add(createHeaderPanel(), labels[9]);
        // layoutFields fills the shared fieldPanel before it is placed in the content pane;
        // showOptional and showAdvanced later append to that same panel.
        layoutFields();
        contentPanel.add(fieldPanel, labels[7]);
        contentPanel.add(createButtonPanel(), labels[8]);
        return contentPanel;
    }

    private JPanel createHeaderPanel() {
        // The header is a white strip with 12-pixel gaps and an etched bottom border.
        JPanel headingPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headingPanel.setBackground(Color.WHITE);
        headingPanel.add(headerLabel);

        headingPanel.setBorder(new ButtomEtchedBorder());
        return headingPanel;
    }

    private void layoutFields() {
        // MigLayout takes the layout, column and row constraints in that order.
        fieldPanel.setLayout(new MigLayout(labels[6], labels[3], labels[2]));
        fieldPanel.add(nameLabel);
        fieldPanel.add(nameField, labels[4]);
        fieldPanel.add(hostLabel);
        fieldPanel.add(hostField, labels[4]);
        fieldPanel.add(addressLabel);
        fieldPanel.add(addressField, labels[4]);
        fieldPanel.add(typeLabel);
        fieldPanel.add(typeCombo, labels[5]);
        fieldPanel.add(userLabel);
        fieldPanel.add(userField, labels[4]);
        fieldPanel.add(portLabel);
        fieldPanel.add(portSpinner, labels[5]);
        fieldPanel.add(regionLabel);
        fieldPanel.add(regionField, labels[4]);
        fieldPanel.add(secretLabel);
        fieldPanel.add(secretField, labels[4]);
        fieldPanel.add(noteLabel);
        fieldPanel.add(noteField, labels[4]);
        fieldPanel.setBorder(UITools.createDataBorder());
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(labels[12], labels[13], ""));
        panel.add(okButton);
        panel.add(cancelButton, labels[11]);
        panel.add(helpButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void bindListeners() {
        // Enabler.bind receives the check box and then the combo.
        Enabler.bind(optionalCheck, optionalCombo);

        dialog.addWindowListener(new WindowClosingAdapter(this));

        // Each control gets its own listener object holding this dialog.
        typeCombo.addItemListener(new DialogItemListener(this));
        actionButton.addActionListener(new ActionForwarder(this));
        okButton.addActionListener(new SecondaryActionListener(this));
        cancelButton.addActionListener(new OuterTriggerListener(this));
        helpButton.addActionListener(new ActionListenerDelegate(this));

        setupShortcuts();

        // Each text and password field is registered with the shared clipboard menu controller,
        // including the advanced fields that are not yet in the panel.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(addressField);
        Registry.getClipboardMenuController().bind(userField);
        Registry.getClipboardMenuController().bind(regionField);
        Registry.getClipboardMenuController().bind(secondField);
        Registry.getClipboardMenuController().bind(noteField);
        Registry.getClipboardMenuController().bind(secretField);
        Registry.getClipboardMenuController().bind(confirmField);
    }

    private void setupShortcuts() {
        // Enter on the content pane is bound to cancelButton's action and Escape to helpButton's;
        // both take the button's getAction() at the time of this call.
        UITools.setupStroke(
                (JComponent) dialog.getContentPane(),
                KeyEvent.VK_ENTER,
                labels[0],
                cancelButton.getAction()
        );
        UITools.setupStroke(
                (JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE,
                labels[1],
                helpButton.getAction()
        );
    }

    private void applyTexts() {
        // Every visible text and mnemonic comes from the Resources bundle loaded in the
        // constructor.
        dialog.setTitle(resources.getString(labels[22]));
        headerLabel.setText(resources.getString(labels[25]));

        nameLabel.setText(resources.getString(labels[29]));
        hostLabel.setText(resources.getString(labels[15]));
        addressLabel.setText(resources.getString(labels[19]));
        typeLabel.setText(resources.getString(labels[28]));
        userLabel.setText(resources.getString(labels[31]));
        portLabel.setText(resources.getString(labels[27]));
        regionLabel.setText(resources.getString(labels[32]));
        secretLabel.setText(resources.getString(labels[21]));
        optionalCheck.setText(resources.getString(labels[18]));
        secondLabel.setText(resources.getString(labels[33]));
        actionButton.setText(resources.getString(labels[24]));
        actionButton.setMnemonic(resources.getChar(labels[26]));
        thirdLabel.setText(resources.getString(labels[16]));
        noteLabel.setText(resources.getString(labels[34]));

        cancelButton.setText(resources.getString(labels[23]));
        cancelButton.setMnemonic(resources.getChar(labels[17]));
        helpButton.setText(resources.getString(labels[20]));
        helpButton.setMnemonic(resources.getChar(labels[35]));
        // Sized to match only after both texts are set, so the width fits the longer label.
        UITools.makeSameWidth(cancelButton, helpButton);

        okButton.setText(resources.getString(labels[14]));
        okButton.setMnemonic(resources.getChar(labels[30]));
    }

    private void fillComboBox(JComboBox combo, String[] items) {
        boolean flip = TradingPartnerPanel.readOnly;
        // The combo is made editable while it is refilled and non-editable again afterwards. With
        // the default model the first item added becomes the selection.
        combo.setEditable(true);
        combo.removeAllItems();
        for (String item : items) {
            combo.addItem(item);
            if (flip) break;
        }
        combo.setEditable(false);
    }

    private void applyPortDefault() {
        // For example, if portDefaults maps the selected type to 22, the spinner is set to 22; a
        // type with no entry leaves the current port unchanged.
        Integer port = portDefaults.get(getType());
        if (port != null) {
            portSpinner.setIntValue(port);
        }
    }

    private void updateOptionalControls() {
        Boolean enabled = optionalEnabled.get(getType());

        // A type missing from the map leaves the controls as they were instead of disabling them.
        if (enabled == null)
            return;

        // One flag drives both the optional pair and the whole advanced group, whether or not they
        // are in the panel now.
        optionalCheck.setEnabled(enabled);
        optionalCombo.setEnabled(enabled);
        secondLabel.setEnabled(enabled);
        secondField.setEnabled(enabled);
        actionButton.setEnabled(enabled);
        thirdLabel.setEnabled(enabled);
        confirmField.setEnabled(enabled);
    }

    private void updateNoteControls() {
        Boolean enabled = noteEnabled.get(getType());

        // As above, a type with no entry leaves the note controls untouched.
        if (enabled == null)
            return;

        noteLabel.setEnabled(enabled);
        noteField.setEnabled(enabled);
    }

    // Single-character strings get an extra XOR before the rolling key is applied
    private static char[] prepare(String s) {
        // Only a one-char input gets the extra 0x3c XOR, before decode applies its index-based
        // key.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed with a key picked by its index modulo 5, cycling 21, 102, 123, 85,
        // 60; for example index 9 gives 9 % 5 = 4, so key 60. The array is changed in place and
        // the string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The class reads these by index as resource keys, layout and component constraints,
     * BorderLayout positions and keystroke names, so reordering the entries breaks those uses.
     */
    private static final String[] labels = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };
}
