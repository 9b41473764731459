/*
 * A menu entry for creating a domain whose two labels come from a string table decoded once at
 * class load. The caller supplies the keystroke and the SelectionListener. Decoding XORs each
 * character with the key slot given by its index modulo five.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.newdomain;

import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;

import javax.swing.KeyStroke;

public class NewDomainShortcutAction extends MenuEntry {

	private static final String[] strings = {
		unscrambleString(xorChars("")), unscrambleString(xorChars(""))
	};
	
	public NewDomainShortcutAction(KeyStroke stroke, SelectionListener listener) {
		// Passes the table entries in their stored order, strings[0] then strings[1].
		super(strings[0], strings[1], stroke, listener);
	}

	/**
	 * A single-character input is XORed with the XOR of two constants, applied as one combined
	 * mask; longer inputs are returned unchanged.
	 */
	private static char[] xorChars(String source) {
		char[] chars = source.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 	((byte) 'e')
						^ 	((byte) 'g');
		}
		return chars;
	}

	// XORs every character with a repeating five-byte key
	private static String unscrambleString(char[] chars) {
		for (int i = 0, j = chars.length; i < j; i++) {
			final int offset   = i;
			final char current = chars[offset];
			final byte mask;
			// The slot is i % 5, so a six-character string uses slots 0 through 4 and then slot 0
			// again for its last character.
			switch (i % 5) {
				case 0:
	                mask = (byte) '\u0015';
	                break;
				case 1:
	                mask = (byte) '|';
	                break;
				case 2:
	                mask = (byte) 27;
	                break;
				case 3:
	                mask = (byte) 23;
	                break;
				default:
	                mask = (byte) 2;
			}
			chars[offset] = (char) (current ^ mask);
		}
        return new String(chars).intern();
	}
}
