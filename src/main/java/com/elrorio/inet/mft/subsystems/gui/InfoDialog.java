/*
 * Shows a modal information message over the target component, with the message and title read
 * from a Resources bundle named by the third constant. The constructor rejects a null target
 * through Assert.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class InfoDialog {

	private static final String[] strings = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};
	private final Component target;
	private final Resources resources;

	public InfoDialog(Component target) {
		Assert.notNull(target);
		this.target = target;
		this.resources = new Resources(strings[2]);
	}

	/**
	 * JOptionPane.showMessageDialog blocks the calling thread until the user dismisses the dialog,
	 * so this method does not return before then.
	 */
	public void showMessage() {
		JOptionPane.showMessageDialog(
			target,
			resources.getString(strings[0]),
			resources.getString(strings[1]),
			JOptionPane.INFORMATION_MESSAGE
		);
	}

	// Decodes the obfuscated string constants.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x3a;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 110;
					break;
				case 1:
					key = 103;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 39;
					break;
				default:
					key = 58;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
