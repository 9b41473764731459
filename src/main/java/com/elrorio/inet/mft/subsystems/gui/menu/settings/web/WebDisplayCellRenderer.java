/*
 * Renders each list value as localized text: the key is a decoded prefix followed by the value's
 * string form, looked up in the owning CacheSettingsPanel's resources. The renderer can be created
 * only through the package-private constructor, whose marker argument is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class WebDisplayCellRenderer extends DefaultListCellRenderer {

	final CacheSettingsPanel owner;

	/**
	 * Decoded once, at class load, and shared by every renderer instance.
	 */
	private static final String resourcePrefix = xorDecode(toXorChars(""));

	private WebDisplayCellRenderer(CacheSettingsPanel owner) {
		this.owner = owner;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		label.setIcon(null);
		// String concatenation uses String.valueOf, so a value of 3 looks up the prefix plus "3",
		// and a null value looks up the prefix plus "null".
		label.setText(owner.resources.getString(resourcePrefix + value));
		return label;
	}

	/**
	 * Only non-private way to build the renderer; it delegates to the private constructor and
	 * drops the marker.
	 */
	WebDisplayCellRenderer(CacheSettingsPanel owner, WebSettingsMarker access) {
		this(owner);
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		// A one-char input also has its only char XORed with 0x2b.
		if (chars.length == 1) chars[0] ^= 0x2b;
		return chars;
	}

	private static String xorDecode(char[] chars) {
		// Key by i % 5: index 1 uses 0x56, and index 6 wraps around to 0x56 again.
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= switch (i % 5) {
				case 0 -> 0x49;
				case 1 -> 0x56;
				case 2 -> 0x6b;
				case 3 -> 0x17;
				default -> 0x2b;
			};
		}
		return new String(chars).intern();
	}
}
