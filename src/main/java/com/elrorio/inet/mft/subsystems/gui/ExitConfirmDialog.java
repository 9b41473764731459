/*
 * Asks the user a yes/no question with JOptionPane, using text from a Resources bundle, and
 * reports the answer to a ProgressControl. On yes it calls start and returns, unless
 * ManagerErrorDialog.stopEarly is set, in which case stop follows as well. Any other answer,
 * including closing the dialog, calls only stop.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ExitConfirmDialog {

	private final Component owner;
	private final Resources resources;
	private static final String[] strings = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};

	public ExitConfirmDialog(Component owner) {
		this.owner = owner;
		this.resources = new Resources(strings[0]);
	}

	/**
	 * The handler must be non-null, because every path calls it. With ExitHandler, start ends the
	 * JVM, so the early return is never reached.
	 */
	public void confirm(ProgressControl handler) {
		if (JOptionPane.showConfirmDialog(
			owner,
			resources.getString(strings[2]),
			resources.getString(strings[1]),
			JOptionPane.YES_NO_OPTION
		) == JOptionPane.YES_OPTION) {
			handler.start();
			if (!ManagerErrorDialog.stopEarly) {
				return;
			}
		}
		handler.stop();
	}

	// Decodes the obfuscated string constants.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x71;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 50;
					break;
				case 1:
					key = 60;
					break;
				case 2:
					key = 87;
					break;
				case 3:
					key = 124;
					break;
				default:
					key = 113;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
