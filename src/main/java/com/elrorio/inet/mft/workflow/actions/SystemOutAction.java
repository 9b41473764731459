/*
 * Prints a configured message to standard output and then puts it into a decoded template to form
 * the result message. execute() prints before it formats, and both steps use the same message
 * field.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

public class SystemOutAction extends AbstractAction {

	private static final String DESCRIPTION;
	
	/**
	 * This field is not checked; println writes a null message as "null".
	 */
	private String message;
	private static final PropertyDescriptor[] DESCRIPTORS;

	public SystemOutAction() {
		super(strings[0]);
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	protected void execute() throws Exception {
		printMessage();
		setResultMessage();
	}

	private void printMessage() {
		// Output goes to the JVM's standard output stream, not to any workflow log.
		System.out.println(message);
	}

	private void setResultMessage() {
		resultMessage = String.format(strings[1], message);
	}

	static {
		// Two entries: strings[0] is the action name passed to the superclass, and strings[1] is
		// the result template.
		String[] decoded = new String[2];
		DESCRIPTION = decodeString(prepareChars(""));
		decoded[0] = decodeString(prepareChars(""));
		decoded[1] = decodeString(prepareChars(""));
		strings = decoded;
		// One memo property built with the flags true and false, followed by the two shared
		// descriptors.
		DESCRIPTORS = new PropertyDescriptor[] {
			new PropertyDescriptor(decodeString(prepareChars("")), new MemoField(), true, false),
			TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
			LOG_ACTION_DESCRIPTOR
		};
	}
	
	private static final String[] strings;
	
	// Prepares an encoded string constant for decoding.
	private static char[] prepareChars(String str) {
		char[] chArr = str.toCharArray();
		// Only a one-character input is XORed here, so that character is XORed twice overall.
		if (chArr.length == 1) {
			chArr[0] = (char) (chArr[0] ^ 35);
		}
		return chArr;
	}

	// Decodes a string constant with a repeating five-character XOR key.
	private static String decodeString(char[] chArr) {
		char[] blarr = chArr;
		int l = blarr.length;
		// The key repeats every five characters, and the decoded result is interned.
		for (int i = 0; i < l; i++) {
			switch (i % 5) {
			case 0:
				blarr[i] = (char) (blarr[i] ^ 6);
				continue;
			case 1:
				blarr[i] = (char) (blarr[i] ^ 105);
				continue;
			case 2:
				blarr[i] = (char) (blarr[i] ^ 101);
				continue;
			case 3:
				blarr[i] = (char) (blarr[i] ^ 48);
				continue;
			default:
				blarr[i] = (char) (blarr[i] ^ 35);
			}
		}
		return (new String(blarr)).intern();
	}

}
