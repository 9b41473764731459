/*
 * Renders each list value as localized text from the owning WebSettingsPanel2's resources, using a
 * decoded prefix followed by the value's string form as the key; the prefix is decoded once, at
 * class load.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class WebResourceCellRenderer extends DefaultListCellRenderer {

	final WebSettingsPanel2 owner;

	private static final String resourcePrefix = xorDecode(toXorChars(""));

	public WebResourceCellRenderer(WebSettingsPanel2 owner) {
		this.owner = owner;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		label.setIcon(null);
		// A value of 2 looks up the prefix plus "2", and a null value looks up the prefix plus
		// "null".
		label.setText(owner.resources.getString(resourcePrefix + value));
		return label;
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		// A one-char input also has its only char XORed with 0x6d.
		if (chars.length == 1) chars[0] ^= 0x6d;
		return chars;
	}

	private static String xorDecode(char[] chars) {
		// Key by i % 5: index 2 uses 0x0a, and index 4 uses 0x6d.
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= switch (i % 5) {
				case 0 -> 0x05;
				case 1 -> 0x7b;
				case 2 -> 0x0a;
				case 3 -> 0x1a;
				default -> 0x6d;
			};
		}
		return new String(chars).intern();
	}
}
