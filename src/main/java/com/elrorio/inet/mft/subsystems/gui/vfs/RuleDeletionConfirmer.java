/*
 * Asks the user with a Yes/No dialog whether a DLP rule should be deleted and reports the answer
 * to a DialogListener. A Yes calls onDeleteConfirmed with the entry; any other answer reaches
 * onCancel. The resource bundle name and keys come from a small static table decoded at class
 * load.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * RuleDeletionConfirmer shows confirmation dialog for
 * deleting DLP rules.
 */

public class RuleDeletionConfirmer {
	private final Component parent;
	private final Resources resources;

	public RuleDeletionConfirmer(Component parent) {
		this.parent = parent;
		// Resources are loaded once per confirmer under the bundle name held in table entry 0.
		resources = new Resources(encodedStrings[0]);
	}

	public void confirmDelete(DialogListener listener, DataLossPrevention.Entry dlpEntry) {
		// show confirmation dialog
		final Component component = parent;
		final String resourceKey = encodedStrings[2];
		// The rule name is formatted into the string shown as the message, while the string held
		// in the variable named resource becomes the dialog's title.
		final String title = resources.getString(resourceKey, dlpEntry.getRuleName());
		final String resource = resources.getString(encodedStrings[1]);
		final int mode = JOptionPane.YES_NO_OPTION;
		// Closing the dialog without answering returns CLOSED_OPTION, which is handled the same
		// way as No.
		final int selection = JOptionPane.showConfirmDialog(component, title, resource, mode);
		// analyze selection
		if (selection == JOptionPane.YES_OPTION) {
			// remove rule from table ...
			listener.onDeleteConfirmed(dlpEntry);
			if (!EntryListPanel.breakEarly) {
				return;
			}
		}
		// repush rule to the layout
		listener.onCancel();
	}

	/**
	 * Decoded at class load: entry 0 is the bundle name and entries 1 and 2 are resource keys.
	 */
	private static final String[] encodedStrings = {
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")), };

	/**
	 * Only a one-character input is XORed here, with 66; any other length passes through
	 * unchanged.
	 */
	private static char[] scrambleChars(final String scrambled) {
		final char[] chars = scrambled.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 66;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by index mod 5. For example, index 6 gives 6 % 5 =
	 * 1 and key 91. The result is interned.
	 */
	private static String unscrambleString(final char[] scrambled) {
		char[] chars = scrambled;
		for (int length = chars.length, i = 0; i < length; ++i) {
			final char[] array = chars;
			final int n = i;
			final int key;
			switch (i % 5) {
				case 0:
					key = 111;
					break;
				case 1:
					key = 91;
					break;
				case 2:
					key = 76;
					break;
				case 3:
					key = 121;
					break;
				default:
					key = 66;
					break;
			}
			array[n] = (char) (array[n] ^ key);
		}
		return new String(chars).intern();
	}
}
