/*
 * Immutable value holding a name and the enabled and visible flags, which GuiSettingsFile reads
 * and writes.
 */
package com.elrorio.inet.mft.subsystems.gui;

public class GuiSettings {

	public final String name;
	public final boolean enabled;
	public final boolean visible;

	private static final String[] strings = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};

	public GuiSettings(String name, boolean enabled, boolean visible) {
		this.name = name;
		this.enabled = enabled;
		this.visible = visible;
	}

	@Override
	public String toString() {
		// Joins the constants and fields in this order: entry 1, name, a quote, entry 2, enabled,
		// entry 0, visible, then a closing brace. A null name prints as null.
		return strings[1] + name + '\'' + strings[2] + enabled + strings[0] + visible + '}';
	}

	// Decodes the obfuscated string constants.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2b;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 76;
					break;
				case 1:
					key = 68;
					break;
				case 2:
					key = 61;
					break;
				case 3:
					key = 17;
					break;
				default:
					key = 43;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
