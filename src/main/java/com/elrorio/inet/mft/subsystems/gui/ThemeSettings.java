/*
 * Value holding an optional name, a theme and a locale. The constructor rejects a null theme or
 * locale through Assert but accepts a null name.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.ThemeInfo;

import java.util.Locale;

public class ThemeSettings {

	public final String name;
	public final ThemeInfo theme;
	public final Locale locale;

	private static final String[] strings = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};

	public ThemeSettings(String name, ThemeInfo theme, Locale locale) {
		this.name = name;
		Assert.notNull(theme);
		this.theme = theme;
		Assert.notNull(locale);
		this.locale = locale;
	}

	@Override
	public String toString() {
		// Places constants 1, 0 and 2 between the fields, puts a quote after the name, and ends
		// with a closing brace. A null name prints as null.
		return strings[1] + name + '\'' + strings[0] + theme + strings[2] + locale + '}';
	}

	// Decodes the obfuscated string constants.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x70;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 40;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 30;
					break;
				case 3:
					key = 54;
					break;
				default:
					key = 112;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
