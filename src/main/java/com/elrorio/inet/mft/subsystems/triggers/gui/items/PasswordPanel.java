/*
 * Edits one password-typed action property in a Swing panel made of a name label, the help icon
 * inherited from PropertyPanel and a masked input field, laid out by MigLayout. The constructor
 * passes the descriptor and action to PropertyPanel and then runs init. init builds the layout,
 * sets the label text and binds the clipboard menu, in that order, so every component exists
 * before it is referred to. The nested Factory accepts descriptors whose field type is
 * PasswordField, so a ComponentFactory can route those properties here.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.PasswordField;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

public class PasswordPanel extends PropertyPanel {
	
	private final JLabel nameLabel   = new JLabel();
	private final JPasswordField valueField = new JPasswordField();
	
	public PasswordPanel(PropertyDescriptor descriptor, Action action) {
		super(descriptor, action);
		// init runs here rather than in the superclass constructor because nameLabel and
		// valueField are only assigned once super(...) returns; calling it earlier would meet null
		// fields.
		init();
	}
	
	public String getValue() {
		// getPassword yields a char array, so it is wrapped in a new String for callers such as
		// validate, which check its length.
		return new String(valueField.getPassword());         
	}
	
	public void setValue(String value) {
		valueField.setText(value);
	}

	public void reset(String value) {
		// The cast relies on the descriptor having passed Factory.supports; any other field type
		// throws ClassCastException here.
		PasswordField fieldType = (PasswordField) descriptor.fieldType;
		valueField.setText(fieldType.defaultValue); 
	}

	protected void init() {
		// super.init must run first so the help label's visibility and click handler are set
		// before initPanel places it.
		super.init();
		initPanel();
		initI18n();
		initListeners();
	}

	private void initListeners() {
		Registry.getClipboardMenuController().bind(valueField);
	}

	private void initPanel() {
		panel.setLayout(new MigLayout(strings[1], strings[0], strings[4]));
		panel.add(nameLabel);
		panel.add(helpLabel, strings[3]);
		panel.add(valueField, strings[2]);
	}
	
	protected void initI18n() {
		// Required and optional properties use different resource keys, so their labels can be
		// formatted differently; both receive getLabel() as the argument.
		String s = descriptor.required ? strings[6] : strings[5];
		nameLabel.setText(resources.getString(s, getLabel()));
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
	};
	
	public static class Factory implements PropertyPanelFactory {

		public boolean supports(PropertyDescriptor descriptor) {
			return descriptor.fieldType instanceof PasswordField;
		}

		public PropertyPanel create(PropertyDescriptor descriptor, Action action) 
				throws CreationException {
			return new PasswordPanel(descriptor, action);
		}
		
	}
	
	private static char[] toScrambledChars(String src) {
		char[] chars = src.toCharArray();	
		// Only a one-char input is changed here; because unscrambleToString then applies key 6 at
		// index 0, that char ends up XORed with 77 ^ 6 = 75.
		if(chars.length == 1) chars[0] = (char) (chars[0] ^ 77);
		return chars;
	}

	/* XORs each char with a repeating five-value key */
	private static String unscrambleToString(char[] chars) {
		// For a seven-char array, indexes 0 to 4 take keys 6, 42, 47, 18 and 77, and indexes 5 and
		// 6 wrap back to 6 and 42.
		for(int i=0, len=chars.length; i<len; i++) {
			switch(i % 5) {
			case 0 : chars[i] = (char) (chars[i] ^ 6); break;
			case 1 : chars[i] = (char) (chars[i] ^ 42); break;
			case 2 : chars[i] = (char) (chars[i] ^ 47); break;
			case 3 : chars[i] = (char) (chars[i] ^ 18); break;
			default : chars[i] = (char) (chars[i] ^ 77); break;
			}
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}

	
	
}
