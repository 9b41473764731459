/*
 * Modal list dialog for choosing a trigger name, with Open, Select and Cancel buttons, Enter and
 * Escape strokes, and double click on the list. Every user action runs through small listener
 * classes into openSelected, completeSelected or cancel, which report to the TriggerDialogListener
 * set by show. show must run before the user can act, since the listener is assigned only there,
 * and setItems should run first so the list has content. The dialog itself never closes on these
 * events; the listener decides, for example by calling close.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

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
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class TriggerSelectionDialog {

	/**
	 * Fixed 300 by 300 pixel size, applied once in initialize.
	 */
	private static final Dimension dialogSize = new Dimension(300, 300);

	private final Resources resources;
	private final JDialog dialog;
	private final JLabel messageLabel;
	private final JList list;
	private final JButton openButton;
	private final JButton selectButton;
	private final JButton cancelButton;
	/**
	 * Null until show runs; every event handler below uses it without a null check.
	 */
	private TriggerDialogListener listener;
	/**
	 * Resolved once at class load; entries serve as the resource bundle name, resource text keys,
	 * action names for key strokes and layout constraints.
	 */
	private static final String[] labelKeys = {
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
	};

	public TriggerSelectionDialog(Component root) {
		// The bundle name comes from one of the resolved keys, and all visible text in applyText
		// is read from it.
		resources = new Resources(labelKeys[13]);
		dialog = UITools.createDialog(root);
		messageLabel = new JLabel();
		list = new JList();
		openButton = new JButton();
		selectButton = new JButton();
		cancelButton = new JButton();
		// Runs only after every component field is built, because it wires listeners and layout
		// onto them.
		initialize();
	}

	public void show(TriggerDialogListener listener) {
		Assert.notNull(listener);
		// Assigned before setVisible so it is in place before the modal dialog can deliver any
		// event.
		this.listener = listener;
		dialog.setVisible(true);
	}

	public void close() {
		dialog.dispose();
	}

	public void setItems(List<String> items) {
		// Replaces the whole model; with an empty list nothing is selected, so getSelectedItem
		// returns "" and Open and Select do nothing.
		list.setModel(new VariableNameListModel(this, items));
		if (!items.isEmpty())
			list.setSelectedIndex(0);
	}

	public String getSelectedItem() {
		Object object = list.getSelectedValue();
		// No selection yields "" rather than null, which is why the callers test the length.
		return object != null ? object.toString() : "";
	}

	public void openSelected() {
		String name = getSelectedItem();
		// Only a non-empty name is reported, so pressing Open with no selection has no effect.
		if (0 < name.length())
			listener.onOpen(this, name);
	}

	public void completeSelected() {
		String name = getSelectedItem();
		if (0 < name.length())
			listener.onComplete(this, name);
	}

	public void cancel() {
		listener.onCancel(this);
	}

	public void closeWindow() {
		// Window close goes through the same path as Cancel, so the listener sees one kind of
		// cancellation.
		cancel();
	}

	public void handleMouseClick(MouseEvent event) {
		// A click count of 2 or more completes the selection, so a double click acts like Select;
		// single clicks only change the list's selection.
		if (event.getClickCount() >= 2)
			completeSelected();
	}

	public Component getDialog() {
		return dialog;
	}

	private void initialize() {
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		addListeners();
		dialog.setContentPane(createContentPanel());
		// The window does not close itself; DialogWindowAdapter routes the close request to
		// closeWindow and the listener decides.
		dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		dialog.setModal(true);
		dialog.setSize(dialogSize);
		// Centres the dialog on its owner from createDialog.
		dialog.setLocationRelativeTo(dialog.getParent());
		// Must follow setContentPane, since the strokes are bound on the content pane and would be
		// lost with a replaced pane.
		setupKeyStrokes();
		applyText();
	}

	private JComponent createContentPanel() {
		JPanel panel = new JPanel(new BorderLayout(0, 0));
		// The resolved keys act as BorderLayout constraints for the header, centre list and button
		// row.
		panel.add(createHeaderPanel(), labelKeys[16]);
		panel.add(createListPanel(), labelKeys[4]);
		panel.add(createButtonPanel(), labelKeys[17]);
		return panel;
	}

	private JPanel createHeaderPanel() {
		// Left-aligned with 12-pixel gaps on a white background, set apart from the list by the
		// etched border.
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
		panel.setBackground(Color.WHITE);
		panel.add(messageLabel);
		panel.setBorder(new ButtomEtchedBorder());
		return panel;
	}

	private JPanel createListPanel() {
		JPanel panel = new JPanel(new BorderLayout(0, 0));
		panel.add(new JScrollPane(list), labelKeys[4]);
		panel.setBorder(UITools.createDataBorder());
		return panel;
	}

	private JPanel createButtonPanel() {
		// Layout and column constraints come from resolved keys, with no row constraints.
		JPanel panel = new JPanel(new MigLayout(labelKeys[2], labelKeys[3], ""));
		panel.add(openButton, labelKeys[1]);
		panel.add(selectButton, labelKeys[0]);
		panel.add(cancelButton);
		panel.setBorder(UITools.createRecommendedBorder());
		return panel;
	}

	private void addListeners() {
		dialog.addWindowListener(new DialogWindowAdapter(this));
		list.addMouseListener(new SelectionListMouseAdapter(this));
		openButton.addActionListener(new DialogOpenListener(this));
		selectButton.addActionListener(new DialogSelectListener(this));
		cancelButton.addActionListener(new DialogCancelListener(this));
	}

	private void setupKeyStrokes() {
		UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ENTER, labelKeys[14], selectButton.getAction());
		UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, labelKeys[15], cancelButton.getAction());
	}

	private void applyText() {
		dialog.setTitle(resources.getString(labelKeys[6]));
		messageLabel.setText(resources.getString(labelKeys[12]));
		openButton.setText(resources.getString(labelKeys[9]));
		openButton.setMnemonic(resources.getChar(labelKeys[8]));
		selectButton.setText(resources.getString(labelKeys[11]));
		selectButton.setMnemonic(resources.getChar(labelKeys[7]));
		cancelButton.setText(resources.getString(labelKeys[10]));
		cancelButton.setMnemonic(resources.getChar(labelKeys[5]));
		// Runs after the texts are set so the widths match the final labels.
		UITools.makeSameWidth(selectButton, cancelButton);
	}

	/**
	 * Only a one-char array is changed, by XOR with a fixed char; other lengths pass through
	 * unchanged.
	 */
	private static char[] prepareChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1)
			chars[0] ^= '\"';
		return chars;
	}

	/**
	 * XORs each char in place with one of five constants picked by index mod 5, then interns the
	 * result.
	 */
	private static String decode(char[] key) {
		for (int i = 0, j = key.length; i < j; i++) {
			switch (i % 5) {
				case 0:
					key[i] ^= 0x73;
					break;
				case 1:
					key[i] ^= 0x57;
					break;
				case 2:
					key[i] ^= 0x44;
					break;
				case 3:
					key[i] ^= 0x4e;
					break;
				default:
					key[i] ^= '\"';
					break;
			}
		}
		return new String(key).intern();
	}
}
