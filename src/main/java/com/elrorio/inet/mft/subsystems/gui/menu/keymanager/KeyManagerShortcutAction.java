/*
 * A menu entry for the key manager whose two labels come from a string table decoded once at class
 * load. The caller supplies the keystroke and the SelectionListener that handles a selection. Each
 * character is XORed with the key slot given by its index modulo five.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;

import javax.swing.KeyStroke;

public class KeyManagerShortcutAction extends MenuEntry {

	private static final String[] strings = {
		unscrambleString(xorChars("")), unscrambleString(xorChars(""))
	};
	
	public KeyManagerShortcutAction(KeyStroke keyStroke, SelectionListener listener) {
		// Passes strings[1] first and strings[0] second to MenuEntry, the reverse of their order
		// in the table.
		super(strings[1], strings[0], keyStroke, listener);
	}

	/**
	 * Single-character inputs get one more XOR before decoding; longer ones pass through
	 * unchanged.
	 */
	private static char[] xorChars(String source) {
		char[] chars = source.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 	((byte) 5);
		}
		return chars;
	}

	// XORs every character with a repeating five-byte key
	private static String unscrambleString(char[] chars) {
		for (int i = 0, j = chars.length; i < j; i++) {
			final int offset   = i;
			final char current = chars[offset];
			final byte mask;
			// Index i uses slot i % 5, so indexes 0 and 5 share a mask, and indexes 1 and 6 share
			// the next.
			switch (i % 5) {
				case 0:
	                mask = (byte) '@';
	                break;
				case 1:
	                mask = (byte) 'e';
	                break;
				case 2:
	                mask = (byte) '%';
	                break;
				case 3:
	                mask = (byte) '(';
	                break;
				default:
	                mask = (byte) 5;
			}
			chars[offset] = (char) (current ^ mask);
		}
        return new String(chars).intern();
	}
}
