/*
 * Edits a file-system path property through a label, the inherited help icon, a text field and a
 * browse button that opens a file chooser. Construction goes through PropertyPanel's constructor,
 * and then init lays out the panel, loads the localized texts and wires the button and the
 * clipboard menu. Approving a choice in the chooser writes its absolute path into the text field,
 * and getValue reads back whatever the field holds, whether typed or chosen. The nested Factory
 * accepts descriptors whose field type is PathField.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.PathField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class PathPanel extends PropertyPanel {

	private final JLabel    nameLabel    = new JLabel();
	private final JTextField  valueField   = new JTextField();
	private final JButton   browseButton = new JButton();
	
	public PathPanel(PropertyDescriptor descriptor, Action action) {
		super(descriptor, action);
		// init is called only after super(...) returns, because the label, field and button of
		// this subclass are not assigned until then.
		init();
	}

	@Override
	public String getValue() {
		return valueField.getText();
	}
	
	@Override
	public void setValue(String value) {
		valueField.setText(value);
	}

	public void reset(String value) {
		// The cast assumes Factory.supports accepted this descriptor; any other field type throws
		// ClassCastException.
		PathField fieldType = (PathField) descriptor.fieldType;
		valueField.setText(fieldType.defaultValue); 
	}

	@Override
	protected void init() {
		// The help label must be configured by super.init before initPanel adds it to the panel.
		super.init();
		initPanel();
		initI18n();
		initListeners();
	}

	private void initPanel() {
		panel.setLayout(new MigLayout(strings[3], strings[0], strings[2]));
		panel.add(nameLabel);
		panel.add(helpLabel, strings[1]);
		panel.add(valueField, strings[4]);
		// The browse button is added with no constraint string, so MigLayout puts it in the next
		// cell its layout rules give.
		panel.add(browseButton);
	}
	
	protected void initI18n() {
		// Required properties use a different label format key than optional ones; both are
		// formatted with getLabel().
		String s = descriptor.required ? strings[5] : strings[7];
		nameLabel.setText(resources.getString(s, getLabel()));
		// The button caption is a plain bundle lookup with no format arguments.
		browseButton.setText(resources.getString(strings[6]));
	}
	
	private void initListeners() {
		// The listener only delegates, so the public browseButtonActionPerformed opens the same
		// dialog when called directly.
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browseButtonActionPerformed();
			}
		});
		Registry.getClipboardMenuController().bind(valueField);
	}
	  
	public void browseButtonActionPerformed() {
		JFileChooser c = new JFileChooser();
		// Both files and directories can be chosen, so selectedDirectory below may hold a plain
		// file.
		c.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		c.setDialogTitle(resources.getString(strings[9]));
		c.setApproveButtonText(resources.getString(strings[8]));
		
		// Cancelling or closing the dialog returns something other than APPROVE_OPTION and leaves
		// the field unchanged.
		if (c.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
			File selectedDirectory = c.getSelectedFile();
			valueField.setText(selectedDirectory.getAbsolutePath());
		}
	}

	/* Scrambled string constants, decoded at class load */
	private static final String[] strings = {
			unscrambleToString(toScrambledChars("")), //$NON-NLS-1$
			unscrambleToString(toScrambledChars("")), //$NON-NLS-1$
			unscrambleToString(toScrambledChars("")), //$NON-NLS-1$
			unscrambleToString(toScrambledChars("")), //$NON-NLS-1$
			unscrambleToString(toScrambledChars("")), //$NON-NLS-1$
			unscrambleToString(toScrambledChars("")), //$NON-NLS-1$
			unscrambleToString(toScrambledChars("")), //$NON-NLS-1$
			unscrambleToString(toScrambledChars("")), //$NON-NLS-1$
			unscrambleToString(toScrambledChars("")), //$NON-NLS-1$
			unscrambleToString(toScrambledChars("")), //$NON-NLS-1$
	};

	
	public static class Factory implements PropertyPanelFactory {

		public boolean supports(PropertyDescriptor descriptor) {
			return descriptor.fieldType instanceof PathField;
		}

		public PropertyPanel create(PropertyDescriptor descriptor, Action action) throws CreationException {
			return new PathPanel(descriptor, action);
		}
		
	}
	
	private static char[] toScrambledChars(String src) {
		char[] chars = src.toCharArray();	
		// Only a one-char input is altered; with the index-0 key of 90 applied later, that char
		// ends up XORed with 20 ^ 90 = 78.
		if(chars.length == 1) chars[0] = (char) (chars[0] ^ 20);
		return chars;
	}

	/* XORs each char with a repeating five-value key */
	private static String unscrambleToString(char[] chars) {
		// Indexes cycle through keys 90, 124, 109, 118 and 20, so index 5 reuses 90; the result is
		// interned.
		for(int i=0, len=chars.length; i<len; i++) {
			switch(i % 5) {
			case 0 : chars[i] = (char) (chars[i] ^ 90); break;
			case 1 : chars[i] = (char) (chars[i] ^ 124); break;
			case 2 : chars[i] = (char) (chars[i] ^ 109); break;
			case 3 : chars[i] = (char) (chars[i] ^ 118); break;
			default : chars[i] = (char) (chars[i] ^ 20); break;
			}
		}
		return new String(chars).intern();
	}

}
