/*
 * Builds and runs a fixed-size modal dialog with a white header message, two mutually exclusive
 * radio options, a combo box of choices tied to the second option, and OK and Cancel buttons. The
 * constructor creates the components and build() then sets up the window, texts, default selection
 * and listeners, in that order. Callers fill the choices and selections through the setters, then
 * call show with a DialogListener2. OK, Cancel and the window listener route back through onOk and
 * onCancel to that listener, which can read the results through the getters and call close. All
 * texts, layout constraints and resource keys come from the static encodedStrings table.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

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
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class DescriptorDialog {
	/**
	 * Applied in configureDialog before centering, so the centered position is computed from this
	 * final size.
	 */
	private static final Dimension dialogSize = new Dimension(480, 300);
	/**
	 * Instance initializers run only after class loading has filled the static encodedStrings
	 * array at the bottom, so indexing it here is valid even though it is declared later in the
	 * source.
	 */
	private final Resources resources = new Resources(encodedStrings[9]);
	// gui elements
	private final JDialog dialog;
	private final JLabel messageLabel;
	private final JRadioButton primaryOption;
	private final JRadioButton secondaryOption;
	private final JComboBox choices;
	private final JButton okButton;
	private final JButton cancelButton;
	/**
	 * Stays null until show is called, and onOk and onCancel dereference it, so neither button may
	 * be triggered before show.
	 */
	private DialogListener2 listener;

	/**
	 * Every component exists before build() runs, because build lays out, labels and wires these
	 * exact instances.
	 */
	public DescriptorDialog(Component parent) {
		dialog = UITools.createDialog(parent);
		messageLabel = new JLabel();
		primaryOption = new JRadioButton();
		secondaryOption = new JRadioButton();
		choices = new JComboBox();
		okButton = new JButton();
		cancelButton = new JButton();
		build();
	}

	public JDialog getDialog() {
		return dialog;
	}

	/**
	 * The listener is stored before setVisible because the dialog is modal. setVisible(true) does
	 * not return until the dialog is hidden, and any OK or Cancel press in the meantime already
	 * needs the listener.
	 */
	public void show(DialogListener2 listener) {
		Assert.notNull(listener);
		this.listener = listener;
		dialog.setVisible(true);
	}

	/**
	 * Only disposes the window and does not notify the listener, so callers normally invoke it
	 * from their onAccept or onCancel handling.
	 */
	public void close() {
		// close actual dialog
		dialog.dispose();
	}

	/**
	 * Replaces the whole item list, adding items in the collection's iteration order. A selection
	 * set earlier may be lost, so call setSelectedChoice after this.
	 */
	public void setChoices(Collection<String> choices_) {
		final boolean earlyBreak = EntryListPanel.breakEarly;
		// remove all & add all
		choices.removeAllItems();
		for (final String choice : choices_) {
			choices.addItem(choice);
			if (earlyBreak) {
				break;
			}
		}
	}

	public boolean isPrimarySelected() {
		return primaryOption.isSelected();
	}

	public void setPrimarySelected(boolean isSelected) {
		primaryOption.setSelected(isSelected);
	}

	public boolean isSecondarySelected() {
		return secondaryOption.isSelected();
	}

	public void setSecondarySelected(boolean isSelected) {
		secondaryOption.setSelected(isSelected);
	}

	/**
	 * The cast holds because setChoices only adds strings. The result is null when the combo box
	 * has no selection, for example after an empty collection.
	 */
	public String getSelectedChoice() {
		return (String) choices.getSelectedItem();
	}

	public void setSelectedChoice(String selectedChoice) {
		choices.setSelectedItem(selectedChoice);
	}

	/**
	 * Because both radio buttons share a ButtonGroup, selecting the primary option also deselects
	 * the secondary one.
	 */
	public void selectPrimary() {
		primaryOption.setSelected(true);
	}

	protected void onOk() {
		listener.onAccept(this);
	}

	protected void onCancel() {
		listener.onCancel(this);
	}

	/**
	 * Order matters: configureDialog installs the content pane that setupKeyStrokes, reached from
	 * bindListeners, casts and binds keys on. selectDefault also marks the primary option before
	 * the button group is formed.
	 */
	private void build() {
		configureDialog();
		applyTexts();
		selectDefault();
		bindListeners();
	}

	private void configureDialog() {
		// configure dialog
		dialog.setContentPane(createContentPane());
		// The window's close button does nothing by itself. Closing goes through the
		// TableCloseAdapter registered in bindListeners, or through an explicit close().
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.setModal(true);
		dialog.setSize(dialogSize);
		// Centers on the parent that UITools.createDialog gave the dialog, after the size has been
		// set.
		dialog.setLocationRelativeTo(dialog.getParent());
	}

	private void applyTexts() {
		dialog.setTitle(resources.getString(encodedStrings[15]));
		messageLabel.setText(resources.getString(encodedStrings[12]));
		// set option texts
		primaryOption.setText(resources.getString(encodedStrings[10]));
		secondaryOption.setText(resources.getString(encodedStrings[16]));
		// set button configuration
		okButton.setText(resources.getString(encodedStrings[11]));
		okButton.setMnemonic(resources.getChar(encodedStrings[14]));
		cancelButton.setText(resources.getString(encodedStrings[17]));
		cancelButton.setMnemonic(resources.getChar(encodedStrings[13]));
		// Runs after both button texts are set, since matching widths depend on the text lengths.
		UITools.makeSameWidth(okButton, cancelButton);
	}

	private void bindListeners() {
		// Grouping makes the two radio buttons mutually exclusive, so isPrimarySelected and
		// isSecondarySelected are not both true at once.
		final ButtonGroup groupModes = new ButtonGroup();
		groupModes.add(primaryOption);
		groupModes.add(secondaryOption);
		// Links the combo box to the secondary option through Enabler.bind, so the choice list
		// belongs to the secondary mode.
		Enabler.bind(secondaryOption, choices);
		dialog.addWindowListener(new TableCloseAdapter(this));
		okButton.addActionListener(new OkActionListener(this));
		cancelButton.addActionListener(new CancelActionListener(this));
		setupKeyStrokes();
	}

	private void selectDefault() {
		primaryOption.setSelected(true);
	}

	/**
	 * Places the header, options and button panels with BorderLayout constraint strings taken from
	 * table entries 20, 18 and 19.
	 */
	private JComponent createContentPane() {
		final JPanel contentPane = new JPanel(new BorderLayout(0, 0));
		// header, body, button panels
		contentPane.add(createHeaderPanel(), encodedStrings[20]);
		contentPane.add(createOptionsPanel(), encodedStrings[18]);
		contentPane.add(createButtonPanel(), encodedStrings[19]);
		return contentPane;
	}

	private JPanel createHeaderPanel() {
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
		panel.setBackground(Color.WHITE);
		panel.add(messageLabel);
		panel.setBorder(new ButtomEtchedBorder());
		return panel;
	}

	private JPanel createOptionsPanel() {
		// The MigLayout layout, column and row constraints, and the primary option's cell
		// constraint, all come from the string table.
		final JPanel panel = new JPanel(new MigLayout(encodedStrings[1], encodedStrings[5], encodedStrings[6]));
		panel.add(primaryOption, encodedStrings[3]);
		panel.add(secondaryOption);
		// add combo box
		panel.add(choices, encodedStrings[4]);
		panel.setBorder(UITools.createDataBorder());
		return panel;
	}

	private JPanel createButtonPanel() {
		final JPanel buttonPanel = new JPanel(new MigLayout(encodedStrings[1], encodedStrings[0], ""));
		buttonPanel.add(okButton, encodedStrings[2]);
		buttonPanel.add(cancelButton);
		buttonPanel.setBorder(UITools.createRecommendedBorder());
		return buttonPanel;
	}

	private void setupKeyStrokes() {
		// Enter and Escape are registered on the content pane under action keys from the table and
		// mapped to the OK and Cancel buttons' actions.
		UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, encodedStrings[8], okButton.getAction());
		UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, encodedStrings[7], cancelButton.getAction());
	}

	/**
	 * Only a one-character input is changed here, XORed with 101; any other length passes through
	 * unchanged. toCharArray returns a fresh array, so the string literal itself is never altered.
	 */
	private static char[] scrambleChars(final String scrambled) {
		final char[] chars = scrambled.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 101;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by index mod 5 from a five-key cycle. For example,
	 * index 7 gives 7 % 5 = 2 and key 84. The result is interned, so equal values share one
	 * instance.
	 */
	private static String unscrambleString(final char[] scrambled) {
		char[] chars = scrambled;
		for (int length = chars.length, i = 0; i < length; ++i) {
			final char[] array = chars;
			final int n = i;
			final int key;
			switch (i % 5) {
				case 0:
					key = 25;
					break;
				case 1:
					key = 69;
					break;
				case 2:
					key = 84;
					break;
				case 3:
					key = 48;
					break;
				default:
					key = 101;
					break;
			}
			array[n] = (char) (array[n] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Filled once at class load by running each entry through scrambleChars and then
	 * unscrambleString. The rest of the class reads it only by index.
	 */
	private static final String[] encodedStrings = {
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")), };
}
