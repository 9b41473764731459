/*
 * Shows a modal error message for rejected input and then tells the caller it was shown. The
 * message text is built from a resource key with the detail string as its argument, and the title
 * comes from a second key. The bundle name and both keys come from the string table filled when
 * the class is initialized.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class NewActionMessageController {

	private final Component parent;
	private final Resources resources;

	private static final String[] encodedStrings = { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };

	public NewActionMessageController(Component parent) {
		this.parent = parent;

		resources = new Resources(encodedStrings[2]);
	}

	public void showInputError(Listener listener, String detail) {
		// showMessageDialog blocks until the user dismisses it, so onInputErrorShown runs only
		// after the message is closed.
		JOptionPane.showMessageDialog(parent, resources.getString(encodedStrings[1], detail), resources.getString(encodedStrings[0]), JOptionPane.ERROR_MESSAGE);
		listener.onInputErrorShown(this);
	}

	// Single-character strings get an extra XOR before the main decoding pass
	private static char[] toXorChars(String s) {
		char[] chs = s.toCharArray();
		// Same scheme as NewActionDialog, but the extra key for one-character strings is 122.
		return chs.length == 1 ? new char[] { (char) (chs[0] ^ 122) } : chs;
	}

	// XOR-decodes the characters with a repeating five-value key
	private static String decodeString(char[] xored) {
		for (int i = 0, isize = xored.length; i < isize; i++) {
			// For example, i = 3 gives key 29 and i = 9 gives 9 % 5 = 4 and key 122.
			xored[i] = (char) (xored[i] ^ (char) (i % 5 == 0 ? 100 : i % 5 == 1 ? 66 : i % 5 == 2 ? 109 : i % 5 == 3 ? 29 : 122));
		}
		return new String(xored).intern();
	}

	public interface Listener {

		void onInputErrorShown(NewActionMessageController controller);
	}
}
