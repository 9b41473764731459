/*
 * Builds and runs a modal Swing dialog in which the user picks an action type from a combo box and
 * fills in that type's own panel. Each ActionItem supplies a component that becomes a card in a
 * CardLayout panel, keyed by the item's toString, and changing the selection switches cards. Every
 * user gesture (submit, cancel, window close, help click, add variable, add function) is forwarded
 * to the single Listener set in show. Focus listeners on the two add buttons remember the text
 * component focused just before, and setVariable later inserts into it. Titles, labels and
 * mnemonics come from a Resources bundle; bundle name, layout constraints and keys come from the
 * static string table filled when the class is initialized.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.subsystems.gui.NoOpStringCallback;
import com.elrorio.inet.mft.subsystems.gui.StringCallback;
import com.elrorio.inet.mft.subsystems.gui.TextComponentInserter;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class NewActionDialog {

	/**
	 * Each entry passes through toXorChars and then decodeString during class initialization.
	 * Index 0 names the resource bundle; the others serve as BorderLayout positions, MigLayout
	 * constraints, key-binding names and resource keys, and are used only by index.
	 */
	private static final String[] encodedStrings = { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
	/**
	 * Fixed size applied in init before centering, so setLocationRelativeTo centres a 550 by 450
	 * window.
	 */
	private static final Dimension SIZE = new Dimension(550, 450);
	private static final Icon HELP_ICON = new ImageIcon(NewActionDialog.class.getResource(decodeString(toXorChars(""))), "");

	/**
	 * This instance initializer runs after the static table is filled, so encodedStrings[0] is
	 * available here.
	 */
	private final Resources resources = new Resources(encodedStrings[0]);
	private final JDialog dialog;
	private final JLabel panelDescriptionLabel;
	private final JLabel actionLabel;
	private final JComboBox actionBox;
	private final JLabel helpLabel;
	private final JPanel actionPanel;
	private final JButton addVariableButton;
	private final JButton addFunctionButton;
	private final JButton submitButton;
	private final JButton cancelButton;
	private Listener listener;
	/**
	 * Target of setVariable. It starts as a NoOpStringCallback and is replaced each time an add
	 * button gains focus.
	 */
	private StringCallback variableField;

	/**
	 * Every component is created before init because init wires listeners to them, lays them out
	 * and sets their texts. The items array is handed directly to the combo box.
	 */
	public NewActionDialog(Component parent, ActionItem[] items) {
		dialog = UITools.createDialog(parent);
		panelDescriptionLabel = new JLabel();
		actionLabel = new JLabel();
		actionBox = new JComboBox(items);
		helpLabel = new JLabel(HELP_ICON);
		actionPanel = new JPanel(new CardLayout());
		addVariableButton = new JButton();
		addFunctionButton = new JButton();
		submitButton = new JButton();
		cancelButton = new JButton();
		variableField = new NoOpStringCallback();
		init();
	}

	public JDialog getDialog() {
		return dialog;
	}

	/**
	 * The listener is stored before setVisible because, for a modal dialog, setVisible blocks and
	 * every event during that time calls the listener.
	 */
	public void show(Listener listener) {
		Assert.notNull(listener);
		this.listener = listener;

		dialog.setVisible(true);
	}

	/**
	 * dispose closes the window, and for this modal dialog it also lets the blocked setVisible
	 * call in show return.
	 */
	public void hide() {
		dialog.dispose();
	}

	/**
	 * Every item's presenter is reset, not only the selected one, so switching types later also
	 * shows state for the new trigger.
	 */
	public void reset(String triggerId) {
		for (int i = 0, isize = actionBox.getItemCount(); i < isize; i++)
			((ActionItem) actionBox.getItemAt(i)).getPresenter().reset(triggerId);
	}

	public void setVariable(String variable) {
		variableField.accept(variable);
	}

	/**
	 * Requires a selected item, because getSelectedItem is cast and dereferenced without a null
	 * check.
	 */
	public ActionPresenter getSelectedPresenter() {
		return ((ActionItem) actionBox.getSelectedItem()).getPresenter();
	}

	private void init() {
		// Runs before createContentPane so the card panel already holds its cards and shows the
		// initial one when laid out.
		initActionPanel();
		initListeners();
		// The content pane must be in place before setupStrokes, which binds keys on it.
		dialog.setContentPane(createContentPane());
		// Closing the window does nothing by itself; the window listener sends it to
		// windowClosing, which goes the same route as Cancel.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.setModal(true);
		dialog.setSize(SIZE);
		dialog.setLocationRelativeTo(dialog.getParent());
		setupStrokes();
		initI18n();
	}

	private void initActionPanel() {
		actionPanel.setBorder(null);
		// Card names are the items' toString values, the same strings actionBoxItemChanged uses to
		// look up a card, so each item needs a distinct string.
		for (int i = 0, isize = actionBox.getItemCount(); i < isize; i++) {
			ActionItem item = (ActionItem) actionBox.getItemAt(i);
			actionPanel.add(item.getComponent(), item.toString());
		}
		// Shows the card for the item selected at construction, before any ItemEvent has fired.
		actionBoxItemChanged();
	}

	private void initListeners() {
		dialog.addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				NewActionDialog.this.windowClosing();
			}
		});
		actionBox.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				actionBoxItemChanged();
			}
		});
		helpLabel.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				helpLabelClicked();
			}
		});
		// Both add buttons share addButtonFocusGained, so either one picks up the text field that
		// was focused before it.
		addVariableButton.addFocusListener(new FocusAdapter() {

			public void focusGained(FocusEvent e) {
				addButtonFocusGained(e);
			}
		});
		addVariableButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				addVariableButtonActionPerformed();
			}
		});
		addFunctionButton.addFocusListener(new FocusAdapter() {

			public void focusGained(FocusEvent e) {
				addButtonFocusGained(e);
			}
		});
		addFunctionButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				addFunctionButtonActionPerformed();
			}
		});
		submitButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				submitButtonActionPerformed();
			}
		});
		cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				cancelButtonActionPerformed();
			}
		});
	}

	public void windowClosing() {
		cancelButtonActionPerformed();
	}

	public void helpLabelClicked() {
		listener.onHelp(this);
	}

	public void actionBoxItemChanged() {
		ActionItem item = (ActionItem) actionBox.getSelectedItem();
		// The ItemListener fires for both deselection and selection, and this just shows the
		// current item each time. The null check covers an empty combo box.
		if (item == null) return;
		((CardLayout) actionPanel.getLayout()).show(actionPanel, item.toString());
	}

	public void submitButtonActionPerformed() {
		listener.onSubmit(this);
	}

	public void cancelButtonActionPerformed() {
		listener.onCancel(this);
	}

	public void addVariableButtonActionPerformed() {
		listener.onAddVariable(this);
	}

	public void addFunctionButtonActionPerformed() {
		listener.onAddFunction(this);
	}

	// Remembers the text component that had focus before the button, so inserted values go there
	public void addButtonFocusGained(FocusEvent e) {
		// getOppositeComponent is null when focus comes from outside the application, and null
		// fails the instanceof test, giving a NoOpStringCallback.
		Component opposite = e.getOppositeComponent();
		// For example, clicking Add Variable while typing in a text field yields an inserter for
		// that field; reaching the button by tabbing from the combo box yields a
		// NoOpStringCallback.
		variableField = opposite instanceof JTextComponent ? new TextComponentInserter((JTextComponent) opposite) : new NoOpStringCallback();
	}

	/**
	 * The description, data and button panels go into three BorderLayout regions named by table
	 * entries 5, 7 and 6.
	 */
	private JComponent createContentPane() {
		JPanel c = new JPanel(new BorderLayout(0, 0));
		c.add(createDescriptionPanel(), encodedStrings[5]);
		c.add(createDataPanel(), encodedStrings[7]);
		c.add(createButtonBar(), encodedStrings[6]);
		return c;
	}

	private JPanel createDescriptionPanel() {
		JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
		descriptionPanel.setBackground(Color.white);
		descriptionPanel.add(panelDescriptionLabel);
		descriptionPanel.setBorder(new ButtomEtchedBorder());
		return descriptionPanel;
	}

	private JPanel createDataPanel() {
		// MigLayout's constructor takes layout, column and row constraints in that order, here
		// table entries 11, 10 and 8.
		JPanel dataPanel = new JPanel(new MigLayout(encodedStrings[11], encodedStrings[10], encodedStrings[8]));
		dataPanel.add(actionLabel);
		dataPanel.add(actionBox);
		dataPanel.add(helpLabel, encodedStrings[9]);
		dataPanel.add(actionPanel, encodedStrings[12]);
		dataPanel.setBorder(UITools.createDataBorder());
		return dataPanel;
	}

	private JPanel createButtonBar() {
		// The button bar gives no row constraints. The first add button and the submit button get
		// their own component constraints.
		JPanel buttonBar = new JPanel(new MigLayout(encodedStrings[3], encodedStrings[4], ""));
		buttonBar.add(addVariableButton, encodedStrings[2]);
		buttonBar.add(addFunctionButton);
		buttonBar.add(submitButton, encodedStrings[1]);
		buttonBar.add(cancelButton);
		buttonBar.setBorder(UITools.createRecommendedBorder());
		return buttonBar;
	}

	private void setupStrokes() {
		// Enter and Escape are bound on the content pane, under names from the table, to the
		// Action objects of the submit and cancel buttons.
		UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, encodedStrings[25], submitButton.getAction());
		UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, encodedStrings[24], cancelButton.getAction());
	}

	private void initI18n() {
		dialog.setTitle(resources.getString(encodedStrings[19]));
		panelDescriptionLabel.setText(resources.getString(encodedStrings[21]));
		actionLabel.setText(resources.getString(encodedStrings[23]));
		addVariableButton.setText(resources.getString(encodedStrings[20]));
		addVariableButton.setMnemonic(resources.getChar(encodedStrings[18]));
		addFunctionButton.setText(resources.getString(encodedStrings[22]));
		addFunctionButton.setMnemonic(resources.getChar(encodedStrings[17]));
		submitButton.setText(resources.getString(encodedStrings[15]));
		submitButton.setMnemonic(resources.getChar(encodedStrings[14]));
		cancelButton.setText(resources.getString(encodedStrings[13]));
		cancelButton.setMnemonic(resources.getChar(encodedStrings[16]));
		// Runs after the texts are set, so both buttons take the width of the wider label.
		UITools.makeSameWidth(submitButton, cancelButton);
	}

	// Single-character strings get an extra XOR before the main decoding pass
	private static char[] toXorChars(String s) {
		char[] chs = s.toCharArray();
		// toCharArray returns a new array, so decodeString can overwrite it in place. For
		// one-character input a fresh array holding the character XOR 59 is returned instead;
		// decodeString then XORs it again with 39.
		return chs.length == 1 ? new char[] { (char) (chs[0] ^ 59) } : chs;
	}

	// XOR-decodes the characters with a repeating five-value key
	private static String decodeString(char[] xored) {
		for (int i = 0, isize = xored.length; i < isize; i++) {
			// The key is chosen by i % 5: for example, i = 7 gives 7 % 5 = 2 and key 9, and i = 10
			// gives 0 and key 39.
			xored[i] = (char) (xored[i] ^ (char) (i % 5 == 0 ? 39 : i % 5 == 1 ? 13 : i % 5 == 2 ? 9 : i % 5 == 3 ? 96 : 59));
		}
		// intern returns the canonical pooled String, so equal decoded strings share one instance.
		return new String(xored).intern();
	}

	public interface Listener {

		void onSubmit(NewActionDialog dialog);

		void onCancel(NewActionDialog dialog);

		void onAddVariable(NewActionDialog dialog);

		void onAddFunction(NewActionDialog dialog);

		void onHelp(NewActionDialog dialog);
	}
}
