/*
 * Builds a modal Swing dialog for editing one zone's name, address, folder, type, owner, port,
 * credentials, optional authentication settings and description, and reports button actions to a
 * DropZoneListener. The constructor creates every control, then lays them out, sets texts and
 * binds listeners. A caller fills the type list and per-type maps with populate before
 * refreshState is used, then calls open, which stores the listener and shows the dialog. The fire
 * methods forward this panel to the stored listener, so they need open to have run first. The show
 * and hide methods add or remove optional control groups at the end of the shared fields panel.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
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

// Modal dialog for editing a zone's name, address, folder, type, connection and authentication settings
public class ActionPanel {

	/**
	 * Fixed size applied in configureDialog before the dialog is centred on its parent.
	 */
	private static final Dimension DIALOG_SIZE = new Dimension(450, 530);

	/**
	 * Resource bundle for the dialog title, every label and button text, and the button mnemonics.
	 */
	private final Resources resources;
	private final JDialog dialog;

	private final JLabel headerLabel;
	private final JLabel nameLabel;
	private final JTextField nameField;
	private final JLabel addressLabel;
	private final JTextField addressField;
	private final JLabel folderLabel;
	private final JTextField folderField;
	private final JLabel typeLabel;
	private final JComboBox typeCombo;
	private final JLabel ownerLabel;
	private final JTextField ownerField;
	private final JLabel portLabel;
	private final PortSpinner portSpinner;
	private final JLabel userLabel;
	private final JTextField userField;
	private final JLabel passwordLabel;
	private final JPasswordField passwordField;
	private final JCheckBox authCheckBox;
	private final JComboBox authCombo;
	private final JLabel authLabel;
	private final JTextField authField;
	private final JButton actionButton;
	private final JLabel secretLabel;
	private final JPasswordField secretField;
	private final JLabel descriptionLabel;
	private final JTextField descriptionField;
	private final JButton helpButton;
	private final JButton okButton;
	private final JButton cancelButton;

	private final JPanel fieldsPanel;

	/**
	 * Set by open and dereferenced by every fire method, so those throw NullPointerException if
	 * called before open.
	 */
	private DropZoneListener handler;
	/**
	 * Lookup maps from populate, keyed by the current getType value; a type with no entry leaves
	 * the related controls unchanged.
	 */
	private Map<String, Integer> portByType;
	private Map<String, Boolean> enabledByType;
	private Map<String, Boolean> visibleByType;
	/**
	 * Only showAuthOptions and hideAuthOptions change this flag, and isAuthOptionsVisible reports
	 * it.
	 */
	private boolean secondaryVisible;

	/**
	 * Built once when the class loads by passing each literal through toXorChars and then
	 * decodeString. Entries are used by index as the resource bundle name, resource keys,
	 * BorderLayout positions, MigLayout constraints and keystroke action names.
	 */
	private static final String[] STRING_KEYS = {
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars(""))
	};

	public ActionPanel(Component component) {
		// Created first because initComponents, through applyLabels, reads from it.
		resources = new Resources(STRING_KEYS[8]);

		dialog = UITools.createDialog(component);

		headerLabel = new JLabel();
		nameLabel = new JLabel();
		nameField = new JTextField();
		addressLabel = new JLabel();
		addressField = new JTextField();
		folderLabel = new JLabel();
		folderField = new JTextField();
		typeLabel = new JLabel();
		typeCombo = new JComboBox();
		ownerLabel = new JLabel();
		ownerField = new JTextField();
		portLabel = new JLabel();
		// Given 1 and 65535, the bounds of the non-zero port numbers.
		portSpinner = new PortSpinner(1, 65535);
		userLabel = new JLabel();
		userField = new JTextField();
		passwordLabel = new JLabel();
		passwordField = new JPasswordField();
		authCheckBox = new JCheckBox();
		authCombo = new JComboBox();
		authLabel = new JLabel();
		authField = new JTextField();
		actionButton = new JButton();
		secretLabel = new JLabel();
		secretField = new JPasswordField();
		descriptionLabel = new JLabel();
		descriptionField = new JTextField();
		helpButton = new JButton();
		okButton = new JButton();
		cancelButton = new JButton();

		fieldsPanel = new JPanel();

		// Runs last so that every final control already exists when the layout and listeners refer
		// to it.
		initComponents();
	}

	public void open(DropZoneListener handler) {
		Assert.notNull(handler);

		this.handler = handler;
		// Because the dialog is modal, this call blocks the caller until the dialog is hidden or
		// disposed, for example by close.
		dialog.setVisible(true);
	}

	public void close() {
		// Releases the window, which also ends the blocking setVisible call in open.
		dialog.dispose();
	}

	// get the zone name
	public String getName() {
		return nameField.getText();
	}

	// set the zone name and show it in the dialog title
	public void setTitleName(String l) {
		nameField.setText(l);
		// The name is passed as the argument of the title pattern; applyLabels first sets the same
		// pattern with an empty argument.
		dialog.setTitle(resources.getString(STRING_KEYS[9], l));
	}

	// get the zone address
	public String getAddress() {
		return addressField.getText();
	}

	// set the zone address
	public void setAddress(String a) {
		addressField.setText(a);
	}

	// get the zone folder
	public String getFolder() {
		return folderField.getText();
	}

	// set the zone folder
	public void setFolder(String f) {
		folderField.setText(f);
	}

	// get the selected zone type, or an empty string if none
	public String getType() {
		Object selectedItem = typeCombo.getSelectedItem();
		// An empty combo has no selection, so the empty string becomes the key that the per-type
		// maps look up.
		return selectedItem != null ? selectedItem.toString() : "";
	}

	// select the zone type
	public void setType(String t) {
		// The combo is left non-editable by fillCombo, so a value not in its list leaves the
		// current selection unchanged.
		typeCombo.setSelectedItem(t);
	}

	// fill the zone types and the per-type port and enabled-state settings
	public void populate(String[] types, Map<String, Integer> ports, Map<String, Boolean> enabled, Map<String, Boolean> visibles) {
		// The maps are kept by reference, so later changes the caller makes to them affect
		// refreshState.
		portByType = ports;
		enabledByType = enabled;
		visibleByType = visibles;

		// Adding to an empty combo model selects the first item, so the three apply steps below
		// use the first type.
		fillCombo(typeCombo, types);
		applyPortDefault();
		applyEnabledState();
		applyVisibleState();
	}

	// get the zone owner
	public String getOwner() {
		return ownerField.getText();
	}

	// set the zone owner
	public void setOwner(String o) {
		ownerField.setText(o);
	}

	// get the zone port number
	public int getPort() {
		return portSpinner.getIntValue();
	}

	// set the zone port number
	public void setPort(int p) {
		portSpinner.setIntValue(p);
	}

	// get the zone user
	public String getUser() {
		return userField.getText();
	}

	// set the zone user
	public void setUser(String u) {
		userField.setText(u);
	}

	// get the zone password
	public String getPassword() {
		return new String(passwordField.getPassword());
	}

	// set the zone password
	public void setPassword(String p) {
		passwordField.setText(p);
	}

	// get the selected auth type, or an empty string if the checkbox is not selected
	public String getAuthType() {
		// The combo value counts only while the checkbox is ticked; otherwise the result is empty.
		Object s = authCheckBox.isSelected() ? authCombo.getSelectedItem() : null;
		return s != null ? s.toString() : "";
	}

	// select the auth type; an empty value clears the checkbox
	public void setAuthType(String a) {
		if (StringTools.isValidString(a)) {
			authCheckBox.setSelected(true);
			// When the value is not in the list, the non-editable combo keeps its previous
			// selection, but the checkbox is still ticked.
			authCombo.setSelectedItem(a);
		} else {
			authCheckBox.setSelected(false);
		}
	}

	// get the secondary field value
	public String getAuthValue() {
		return authField.getText();
	}

	// set the secondary field value
	public void setAuthValue(String a) {
		authField.setText(a);
	}

	// get the secondary secret value
	public String getSecret() {
		return new String(secretField.getPassword());
	}

	// set the secondary secret value
	public void setSecret(String s) {
		secretField.setText(s);
	}

	// fill the authentication types; the checkbox is enabled only if there are any
	public void populateAuthTypes(String[] a) {
		fillCombo(authCombo, a);
		// With an empty array the checkbox is disabled; a null array throws here.
		authCheckBox.setEnabled(a.length > 0);
	}

	// show the authentication options
	public void showAuthOptions() {
		// Controls are appended after the current content of fieldsPanel. Adding a component that
		// is already present moves it to the end.
		fieldsPanel.add(authCheckBox);
		fieldsPanel.add(authCombo, STRING_KEYS[10]);

		secondaryVisible = true;
	}

	// hide the authentication options
	public void hideAuthOptions() {
		// Removing a component that is not in the panel does nothing, so repeated calls are
		// harmless.
		fieldsPanel.remove(authCheckBox);
		fieldsPanel.remove(authCombo);

		secondaryVisible = false;
	}

	public boolean isAuthOptionsVisible() {
		return secondaryVisible;
	}

	// get the description value
	public String getDescription() {
		return descriptionField.getText();
	}

	// set the description value
	public void setDescription(String t) {
		descriptionField.setText(t);
	}

	// show the secondary fields
	public void showSecondaryFields() {
		// Unlike the authentication options, no flag records whether these fields are shown.
		fieldsPanel.add(authLabel);
		fieldsPanel.add(authField, STRING_KEYS[32]);
		fieldsPanel.add(actionButton, STRING_KEYS[10]);
		fieldsPanel.add(secretLabel);
		fieldsPanel.add(secretField, STRING_KEYS[33]);
	}

	// hide the secondary fields
	public void hideSecondaryFields() {
		fieldsPanel.remove(authLabel);
		fieldsPanel.remove(authField);
		fieldsPanel.remove(actionButton);
		fieldsPanel.remove(secretLabel);
		fieldsPanel.remove(secretField);
	}

	/**
	 * Re-applies the port, enabled and description settings for the current type, and needs
	 * populate to have set the maps first.
	 */
	public void refreshState() {
		applyPortDefault();
		applyEnabledState();
		applyVisibleState();
	}

	/**
	 * Each fire method passes this panel to one listener callback: accept goes to onZoneAdded,
	 * reset to onZoneFailed, test to onZoneRemoved, and action to onZoneChanged.
	 */
	public void fireAccept() {
		handler.onZoneAdded(this);
	}

	public void fireReset() {
		handler.onZoneFailed(this);
	}

	public void fireTest() {
		handler.onZoneRemoved(this);
	}

	public void fireAction() {
		handler.onZoneChanged(this);
	}

	/**
	 * Used as the action button's entry point and does the same as fireAction.
	 */
	public void onActionButton() {
		fireAction();
	}

	/**
	 * The content pane must exist before setupKeyStrokes reads it, and the labels must be set
	 * before the buttons are sized to the same width.
	 */
	private void initComponents() {
		configureDialog();
		applyLabels();
		disableFields();
		bindListeners();
	}

	private void configureDialog() {
		dialog.setContentPane(buildContentPane());
		// The window's close button does nothing by itself; closing relies on the window listener
		// added in bindListeners.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.setModal(true);
		dialog.setSize(DIALOG_SIZE);
		// The size is set first so the dialog is centred using its final size.
		dialog.setLocationRelativeTo(dialog.getParent());
	}

	private JComponent buildContentPane() {
		JPanel contentPane = new JPanel(new BorderLayout(0, 0));
		// Header, fields and buttons are placed using BorderLayout position names taken from the
		// key table.
		contentPane.add(buildHeader(), STRING_KEYS[4]);
		buildFieldsPanel();
		contentPane.add(fieldsPanel, STRING_KEYS[5]);
		contentPane.add(buildButtonPanel(), STRING_KEYS[3]);

		return contentPane;
	}

	private JPanel buildHeader() {
		JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
		headerPanel.setBackground(Color.WHITE);
		headerPanel.add(headerLabel);
		headerPanel.setBorder(new ButtomEtchedBorder());

		return headerPanel;
	}

	private void buildFieldsPanel() {
		// MigLayout takes layout, column and row constraints, in that order.
		fieldsPanel.setLayout(new MigLayout(STRING_KEYS[36], STRING_KEYS[34], STRING_KEYS[35]));

		// Labels and controls alternate, and each control carries a constraint string from the key
		// table.
		fieldsPanel.add(nameLabel);
		fieldsPanel.add(nameField, STRING_KEYS[33]);
		fieldsPanel.add(addressLabel);
		fieldsPanel.add(addressField, STRING_KEYS[33]);
		fieldsPanel.add(folderLabel);
		fieldsPanel.add(folderField, STRING_KEYS[33]);
		fieldsPanel.add(typeLabel);
		fieldsPanel.add(typeCombo, STRING_KEYS[10]);
		fieldsPanel.add(ownerLabel);
		fieldsPanel.add(ownerField, STRING_KEYS[33]);
		fieldsPanel.add(portLabel);
		fieldsPanel.add(portSpinner, STRING_KEYS[10]);
		fieldsPanel.add(userLabel);
		fieldsPanel.add(userField, STRING_KEYS[33]);
		fieldsPanel.add(passwordLabel);
		fieldsPanel.add(passwordField, STRING_KEYS[33]);
		fieldsPanel.add(descriptionLabel);
		fieldsPanel.add(descriptionField, STRING_KEYS[33]);

		fieldsPanel.setBorder(UITools.createDataBorder());
	}

	private JPanel buildButtonPanel() {
		// Help, OK and cancel buttons in a row; only OK gets an extra constraint.
		JPanel buttonPanel = new JPanel(new MigLayout(STRING_KEYS[0], STRING_KEYS[2], ""));
		buttonPanel.add(helpButton);
		buttonPanel.add(okButton, STRING_KEYS[1]);
		buttonPanel.add(cancelButton);

		buttonPanel.setBorder(UITools.createRecommendedBorder());

		return buttonPanel;
	}

	private void bindListeners() {
		Enabler.bind(authCheckBox, authCombo);

		dialog.addWindowListener(new CloseWindowAdapter(this));
		typeCombo.addItemListener(new ItemChangeListener(this));
		actionButton.addActionListener(new UpdateActionListener(this));
		helpButton.addActionListener(new ReloadActionListener(this));
		okButton.addActionListener(new RefreshActionListener2(this));
		cancelButton.addActionListener(new ForwardingActionListener(this));

		setupKeyStrokes();

		// A clipboard context menu is attached to each editable text field, but not to the
		// disabled name field.
		Registry.getClipboardMenuController().bind(addressField);
		Registry.getClipboardMenuController().bind(folderField);
		Registry.getClipboardMenuController().bind(ownerField);
		Registry.getClipboardMenuController().bind(userField);
		Registry.getClipboardMenuController().bind(authField);
		Registry.getClipboardMenuController().bind(descriptionField);
		Registry.getClipboardMenuController().bind(passwordField);
		Registry.getClipboardMenuController().bind(secretField);
	}

	private void setupKeyStrokes() {
		// Enter and Escape are bound on the content pane under named actions, using the OK and
		// cancel buttons' Action objects.
		UITools.setupStroke(((JComponent) dialog.getContentPane()), KeyEvent.VK_ENTER, STRING_KEYS[6], okButton.getAction());
		UITools.setupStroke(((JComponent) dialog.getContentPane()), KeyEvent.VK_ESCAPE, STRING_KEYS[7], cancelButton.getAction());
	}

	private void applyLabels() {
		// Title with an empty argument until setTitleName supplies the zone name.
		dialog.setTitle(resources.getString(STRING_KEYS[9], ""));

		headerLabel.setText(resources.getString(STRING_KEYS[14]));
		nameLabel.setText(resources.getString(STRING_KEYS[16]));
		addressLabel.setText(resources.getString(STRING_KEYS[29]));
		folderLabel.setText(resources.getString(STRING_KEYS[20]));
		typeLabel.setText(resources.getString(STRING_KEYS[19]));
		ownerLabel.setText(resources.getString(STRING_KEYS[27]));
		portLabel.setText(resources.getString(STRING_KEYS[15]));
		userLabel.setText(resources.getString(STRING_KEYS[11]));
		passwordLabel.setText(resources.getString(STRING_KEYS[12]));
		authCheckBox.setText(resources.getString(STRING_KEYS[30]));
		authLabel.setText(resources.getString(STRING_KEYS[21]));
		actionButton.setText(resources.getString(STRING_KEYS[26]));
		actionButton.setMnemonic(resources.getChar(STRING_KEYS[13]));
		secretLabel.setText(resources.getString(STRING_KEYS[18]));
		descriptionLabel.setText(resources.getString(STRING_KEYS[25]));
		okButton.setText(resources.getString(STRING_KEYS[23]));
		okButton.setMnemonic(resources.getChar(STRING_KEYS[31]));
		cancelButton.setText(resources.getString(STRING_KEYS[28]));
		cancelButton.setMnemonic(resources.getChar(STRING_KEYS[22]));
		// Runs after both texts are set, so the shared width fits the longer label.
		UITools.makeSameWidth(okButton, cancelButton);
		helpButton.setText(resources.getString(STRING_KEYS[17]));
		helpButton.setMnemonic(resources.getChar(STRING_KEYS[24]));
	}

	private void disableFields() {
		// The name is display-only and changes only through setTitleName.
		nameField.setEnabled(false);
	}

	private void fillCombo(JComboBox combo, String[] values) {
		// removeAllItems clears earlier entries, so a repeated populate replaces the list. The
		// combo ends non-editable so only listed values can be selected.
		combo.setEditable(true);
		combo.removeAllItems();
		for (String value : values) {
			combo.addItem(value);
		}
		combo.setEditable(false);
	}

	private void applyPortDefault() {
		// Example: if the current type maps to 22, the spinner is set to 22; if the type has no
		// entry, the port the user entered stays.
		Integer port = portByType.get(getType());
		if (port != null) {
			portSpinner.setIntValue(port);
		}
	}

	private void applyEnabledState() {
		// One Boolean per type switches all seven authentication-related controls together; a
		// missing entry leaves them as they are.
		Boolean enabled = enabledByType.get(getType());
		if (enabled == null) {
			return;
		}

		authCheckBox.setEnabled(enabled);
		authCombo.setEnabled(enabled);
		authLabel.setEnabled(enabled);
		authField.setEnabled(enabled);
		actionButton.setEnabled(enabled);
		secretLabel.setEnabled(enabled);
		secretField.setEnabled(enabled);
	}

	private void applyVisibleState() {
		// Despite the map name, this switches the description controls' enabled state, not their
		// visibility.
		Boolean visible = visibleByType.get(getType());
		if (visible == null) {
			return;
		}

		descriptionLabel.setEnabled(visible);
		descriptionField.setEnabled(visible);
	}


	/**
	 * Copies the text into a new array. Only a one-character input is XORed here, so such a value
	 * is XORed once more by decodeString; longer inputs pass through unchanged.
	 */
	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x16);
		}
		return chars;
	}

	/**
	 * XORs each character in place with one of five keys chosen by position modulo 5; for example,
	 * index 7 uses the third key. Interning makes equal results share one String instance.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, n = chars.length; i < n; ++i) {
			int key;
			switch (i % 5) {
				case 0:
					key = 0x27;
					break;
				case 1:
					key = 0x74;
					break;
				case 2:
					key = 0x03;
					break;
				case 3:
					key = 0x7f;
					break;
				default:
					key = 0x16;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
