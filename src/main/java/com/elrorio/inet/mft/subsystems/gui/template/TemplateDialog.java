/*
 * Builds and drives a modal Swing dialog for editing an account template. The constructor creates
 * every component, then initialize lays out a header, a two-tab body and a button row, sets texts
 * from a Resources bundle, and attaches the small listener classes that call back into this
 * object. A presenter fills and reads the form through plain getters and setters, and many account
 * properties only have fixed-value accessors. User actions are forwarded to the
 * TemplateDialogListener given to open. The StringCallback in state decides where applyFilter text
 * goes, and it is replaced whenever the OK button gains focus.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.NoOpStringCallback;
import com.elrorio.inet.mft.subsystems.gui.StringCallback;
import com.elrorio.inet.mft.subsystems.gui.TextComponentInserter;
import com.elrorio.inet.mft.subsystems.gui.vfs.EntryListPanel;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class TemplateDialog {

    /**
     * The initial size in pixels, applied in configureDialog before the dialog is centred on its
     * parent.
     */
    private static final Dimension DEFAULT_SIZE = new Dimension(600, 500);

    private final Resources resources;
    private final JLabel headerLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JCheckBox optionCheckBox;
    private final JComboBox groupComboBox;
    private final JLabel groupLabel;
    /**
     * Package-visible so that ListKeyAdapter can read the selected index directly.
     */
    final SelectableList<String> keyList;
    private final JLabel keysLabel;
    private final JTextField ownerField;
    private final JLabel phoneLabel;
    private final JTextField phoneCodeField;
    private final JTextField phoneNumberField;
    private final EntryListPanel fileChooser;
    private final JTabbedPane tabbedPane;
    private final JButton okButton;
    private final JButton applyButton;
    private final JButton cancelButton;
    private final JDialog dialog;
    /**
     * Receives every forwarded user action, so it must be set through open before any button or
     * window event is handled.
     */
    private TemplateDialogListener controller;

    /**
     * The target for applyFilter text. It starts as a no-op and is replaced by onFocusGained.
     */
    private StringCallback state;

    private static final int ONE_MEGABYTE = 1048576;


    /**
     * Every component is created before initialize runs, because the layout, text and listener
     * steps all use these final fields.
     */
    public TemplateDialog() {
        boolean wasDebug = debug;
        resources = new Resources(texts[34]);
        headerLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        optionCheckBox = new JCheckBox();
        groupComboBox = new JComboBox();
        groupLabel = new JLabel();
        keyList = new SelectableList<String>(new String[]{}, false);
        keysLabel = new JLabel();
        ownerField = new JTextField();
        phoneLabel = new JLabel();
        phoneCodeField = new JTextField(5);
        phoneNumberField = new JTextField(15);
        fileChooser = new EntryListPanel();
        tabbedPane = new JTabbedPane();
        okButton = new JButton();
        applyButton = new JButton();
        cancelButton = new JButton();
        // Owned by the application frame from Registry; configureDialog centres the dialog on that
        // parent through getParent.
        dialog = UITools.createDialog(Registry.getFrame());

        state = new NoOpStringCallback();

        initialize();
        if (wasDebug) {
            AbstractEvent.debug = !AbstractEvent.debug;
        }
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * The controller is stored before showing. Because the dialog is modal, setVisible(true)
     * blocks here until close hides it.
     */
    public void open(TemplateDialogListener controller) {
        Assert.notNull(controller);

        this.controller = controller;

        dialog.setVisible(true);
    }

    /**
     * Hides the dialog, then disposes it to release its native resources; a later open shows the
     * same instance again.
     */
    public void close() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    /**
     * Shows a modal error message, then returns keyboard focus to the name field.
     */
    public void showError() {
        boolean wasDebug = debug;
        MessageDialog.showError(
                dialog,
                resources.getString(texts[21]),
                resources.getString(texts[20]));

        nameField.requestFocus();
        if (AbstractEvent.debug) {
            debug = !wasDebug;
        }
    }

    public String getUsername() {
        return usernameField.getText();
    }

    public void setUsername(String username) {
        usernameField.setText(username);
    }

    public boolean isOptionSelected() {
        return optionCheckBox.isSelected();
    }

    public void setOptionSelected(boolean value) {
        optionCheckBox.setSelected(value);
    }

    /**
     * Needs a selected item, because toString is called on it directly.
     */
    public String getGroup() {
        return groupComboBox.getSelectedItem().toString();
    }

    public void setGroup(String group) {
        groupComboBox.setSelectedItem(group);
    }

    public void setGroupEnabled(boolean value) {
        groupComboBox.setEnabled(value);
    }

    public void setOptionEnabled(boolean value) {
        optionCheckBox.setEnabled(value);
    }

    public String getOwner() {
        return ownerField.getText();
    }

    public void setOwner(String owner) {
        ownerField.setText(owner);
    }

    public String getPhoneCode() {
        return phoneCodeField.getText();
    }

    public void setPhoneCode(String phoneCode) {
        phoneCodeField.setText(phoneCode);
    }

    public String getPhoneNumber() {
        return phoneNumberField.getText();
    }

    public void setPhoneNumber(String phoneNumber) {
        phoneNumberField.setText(phoneNumber);
    }

    /**
     * From here through setPasswordExpired, each getter returns null, false, zero or an empty
     * array, and each setter ignores its argument. These values never reach or leave the form.
     */
    public String getReserved() {
        return null;
    }

    public void setReserved(String value) {
    }

    /**
     * Builds a new array of the selection's length, fills it through ArrayTools.copy, and returns
     * that array instead of the one from getSelected.
     */
    public String[] getSelectedKeys() {
        String[] selected = keyList.getSelected();
        return ArrayTools.copy(selected, new String[selected.length]);
    }

    public void setSelectedKeys(String[] keys) {
        keyList.setSelected(keys);
    }

    public long getSpace() {
        return 0;
    }

    public void setSpace(long space) {
    }

    public Quota getQuota() {
        return null;
    }

    public void setQuota(Quota quota) {
    }

    public Quota getTransferQuota() {
        return null;
    }

    public void setTransferQuota(Quota quota) {
    }

    public Quota getFileQuota() {
        return null;
    }

    public void setFileQuota(Quota quota) {
    }

    public boolean isUploadAllowed() {
        return false;
    }

    public void setUploadAllowed(boolean uploadAllowed) {
    }

    public boolean isDownloadAllowed() {
        return false;
    }

    public void setDownloadAllowed(boolean downloadAllowed) {
    }

    public boolean isDeleteAllowed() {
        return false;
    }

    public void setDeleteAllowed(boolean deleteAllowed) {
    }

    public boolean isRenameAllowed() {
        return false;
    }

    public void setRenameAllowed(boolean renameAllowed) {
    }

    public boolean isListAllowed() {
        return false;
    }

    public void setListAllowed(boolean listAllowed) {
    }

    public VirtualFileDescriptor[] getFiles() {
        return new VirtualFileDescriptor[0];
    }

    public void setFiles(VirtualFileDescriptor[] files) {
    }

    public Integer getMaxConnections() {
        return null;
    }

    public void setMaxConnections(Integer maxConnections) {
    }

    public boolean isCreateAllowed() {
        return false;
    }

    public void setCreateAllowed(boolean createAllowed) {
    }

    public boolean isModifyAllowed() {
        return false;
    }

    public void setModifyAllowed(boolean modifyAllowed) {
    }

    public boolean isOverwriteAllowed() {
        return false;
    }

    public void setOverwriteAllowed(boolean overwriteAllowed) {
    }

    public String getHomeDirectory() {
        return null;
    }

    public void setHomeDirectory(String homeDirectory) {
    }

    public boolean isLocked() {
        return false;
    }

    public void setLocked(boolean locked) {
    }

    public boolean isPasswordExpired() {
        return false;
    }

    public void setPasswordExpired(boolean passwordExpired) {
    }

    /**
     * Hands the text to the current callback; before any focus change this is the no-op created in
     * the constructor.
     */
    public void applyFilter(String filter) {
        state.accept(filter);
    }

    /**
     * Closing the window is handled like Cancel. Because the close operation is
     * DO_NOTHING_ON_CLOSE, the window stays open until the controller calls close.
     */
    public void onWindowClosing() {
        cancel();
    }

    /**
     * Bound to the OK button. It asks the controller to browse, and the presenter answers by
     * opening the variable chooser.
     */
    public void submit() {
        controller.onBrowse(this);
    }

    public static boolean debug  ;
    /**
     * getOppositeComponent is the component that lost focus to the OK button. For example, moving
     * from usernameField to OK makes later applyFilter text go to usernameField. Any other
     * component, or a null opposite, yields a no-op because instanceof is false.
     */
    public void onFocusGained(FocusEvent e) {
        Component focusComponent = e.getOppositeComponent();
        state = focusComponent instanceof JTextComponent ? new TextComponentInserter((JTextComponent) focusComponent) : new NoOpStringCallback();
    }

    /**
     * Bound to the Apply button; the controller's confirm path is the one that closes the dialog.
     */
    public void applyChanges() {
        controller.onConfirm(this);
    }

    public void cancel() {
        controller.onCancel(this);
    }

    /**
     * Forwards whatever index the caller supplies; ListKeyAdapter passes the list's
     * getSelectedIndex value.
     */
    public void selectKey(int newSelection) {
        keyList.onSelect(newSelection);
    }

    /**
     * Keeps the group combo box enabled only while the option check box is selected.
     */
    public void onOptionChanged(boolean optionSelected) {
        setGroupEnabled(optionSelected);
    }

    /**
     * Order matters. configureDialog builds the content and the tabs that applyTexts titles by
     * index, and the list is configured before listeners are attached.
     */
    private void initialize() {
        configureDialog();
        applyTexts();
        configureList();
        bindListeners();
    }

    private void configureList() {
        // Single selection means getSelectedIndex names the one entry that Enter or Space acts on.
        keyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        keyList.setLayoutOrientation(JList.VERTICAL);
    }

    private void configureDialog() {
        dialog.setContentPane(buildContent());
        // With DO_NOTHING_ON_CLOSE, the window-close button only reaches WindowCloseAdapter, and
        // hiding happens through close.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Modal, so open blocks its caller until close.
        dialog.setModal(true);
        dialog.setSize(DEFAULT_SIZE);
        // Runs after setSize so that centring uses the final dimensions.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void bindListeners() {
        dialog.addWindowListener(new WindowCloseAdapter(this));
        optionCheckBox.addItemListener(new CheckBoxListener(this));
        keyList.addMouseListener(new ListMouseAdapter(this));
        keyList.addKeyListener(new ListKeyAdapter(this));

        okButton.addActionListener(new OkActionListener(this));
        // Only the OK button updates state on focus, so the insertion target is the component that
        // was focused just before OK.
        okButton.addFocusListener(new FocusGainedAdapter(this));
        applyButton.addActionListener(new ApplyActionListener(this));
        cancelButton.addActionListener(new CancelActionListener(this));

        configureShortcuts();

        // Each editable text field gets the shared clipboard menu from Registry.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(ownerField);
        Registry.getClipboardMenuController().bind(phoneCodeField);
        Registry.getClipboardMenuController().bind(phoneNumberField);
    }

    private JPanel buildContent() {
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));

        // Header, tab area and button row are placed with BorderLayout constraints taken from
        // texts.
        contentPanel.add(buildHeader(), texts[2]);
        contentPanel.add(buildTabs(), texts[0]);
        contentPanel.add(buildButtons(), texts[1]);

        return contentPanel;
    }

    private JPanel buildHeader() {
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));

        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(headerLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());

        return headerPanel;
    }

    private JComponent buildTabs() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        // Tabs are added with empty titles; applyTexts later sets titles by index, so the order
        // here decides which title each tab gets.
        tabbedPane.addTab("", buildGeneralTab());
        tabbedPane.addTab("", buildDetailsTab());

        panel.add(tabbedPane, texts[0]);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private JComponent buildGeneralTab() {
        JPanel generalPanel = new JPanel(new MigLayout(texts[25], texts[24], texts[22]));

        generalPanel.add(nameLabel);
        generalPanel.add(nameField, texts[23]);

        generalPanel.setBorder(UITools.createRecommendedBorder());

        return generalPanel;
    }

    private JComponent buildDetailsTab() {
        JPanel detailsPanel = new JPanel(new MigLayout(texts[25], texts[24], texts[22]));

        detailsPanel.add(usernameLabel);
        detailsPanel.add(usernameField, texts[23]);
        detailsPanel.add(optionCheckBox);
        detailsPanel.add(groupComboBox, texts[31]);
        detailsPanel.add(groupLabel);
        // Wrapped in a scroll pane so a long key list stays inside the details tab.
        detailsPanel.add(new JScrollPane(keyList), texts[29]);
        detailsPanel.add(new JLabel(), texts[31]);
        detailsPanel.add(keysLabel);
        detailsPanel.add(ownerField, texts[23]);
        detailsPanel.add(phoneLabel);
        detailsPanel.add(phoneCodeField, texts[28]);
        detailsPanel.add(phoneNumberField, texts[30]);

        detailsPanel.setBorder(UITools.createRecommendedBorder());

        return detailsPanel;
    }

    private JPanel buildButtons() {
        JPanel buttonsPanel = new JPanel(new MigLayout(texts[25], texts[27], ""));

        buttonsPanel.add(okButton);
        buttonsPanel.add(applyButton, texts[26]);
        buttonsPanel.add(cancelButton);
        buttonsPanel.setBorder(UITools.createButtonsBorder());

        return buttonsPanel;
    }

    private void configureShortcuts() {
        // Maps Enter within the tabbed pane to the Apply button's action and Escape to Cancel's,
        // registered under names from texts.
        UITools.setupStroke(tabbedPane, KeyEvent.VK_ENTER, texts[32], applyButton.getAction());
        UITools.setupStroke(tabbedPane, KeyEvent.VK_ESCAPE, texts[33], cancelButton.getAction());
    }

    private void applyTexts() {
        headerLabel.setText(resources.getString(texts[14]));
        // Titles are set by tab index, matching the order in which buildTabs added the tabs.
        tabbedPane.setTitleAt(0, resources.getString(texts[9]));
        tabbedPane.setTitleAt(1, resources.getString(texts[12]));
        tabbedPane.setTitleAt(2, resources.getString(texts[15]));
        nameLabel.setText(resources.getString(texts[18]));
        usernameLabel.setText(resources.getString(texts[13]));
        optionCheckBox.setText(resources.getString(texts[4]));
        groupLabel.setText(resources.getString(texts[6]));
        keysLabel.setText(resources.getString(texts[3]));
        phoneLabel.setText(resources.getString(texts[17]));
        dialog.setTitle(resources.getString(texts[5]));
        okButton.setText(resources.getString(texts[16]));
        // Each button takes its text and mnemonic character from the resource bundle, using keys
        // held in texts.
        okButton.setMnemonic(resources.getChar(texts[10]));
        applyButton.setText(resources.getString(texts[11]));
        applyButton.setMnemonic(resources.getChar(texts[7]));
        cancelButton.setText(resources.getString(texts[19]));
        cancelButton.setMnemonic(resources.getChar(texts[8]));
        // Runs after the button texts are set, so the widths match the final labels.
        UITools.makeSameWidth(applyButton, cancelButton);
    }

    /**
     * Table read by index across the class for resource keys, layout constraints and shortcut
     * names. Each entry is computed once at class load by passing a string through encodeChars and
     * then decodeString.
     */
    private static final String[] texts = new String[]{
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
    };

    private static final String EXTRA_TEXT = decodeString(encodeChars(""));


    /**
     * Converts the string to a char array. Only for a one-character string, that character is
     * XORed with 28 first, so it later passes through two XORs.
     */
    private static char[] encodeChars(final String string) {
        final char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] ^= 28;
        }
        return result;
    }

    // XORs each character with a key that repeats every five positions
    private static String decodeString(final char[] chars) {
        // Position i uses the key chosen by i % 5, so positions 0 and 5 share a key. For example,
        // i = 7 gives 7 % 5 = 2 and key 5. The array is changed in place, so each call needs the
        // fresh array that encodeChars supplies.
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 28;
            }
            chars[i] ^= key;
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }

}
