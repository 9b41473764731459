/*
 * Persists ThemeSettings as properties through a PropertiesFile over the given DataSource, mapping
 * the theme to and from its name among the themes passed to the constructor. write stores the name
 * only when it is present, plus the theme name and only the locale's language code, so country and
 * variant are lost on a round trip. read rebuilds the locale from that code and resolves the theme
 * with findTheme.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.DataProperties;
import com.elrorio.util.gui.ThemeInfo;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.PropertiesFile;

import java.io.IOException;
import java.util.Locale;

public final class ThemeSettingsFile implements DataFile<ThemeSettings> {

	private static final String nameKey = decode(toChars(""));
	private static final String themeKey = decode(toChars(""));
	private static final String localeKey = decode(toChars(""));
	private final PropertiesFile propertiesFile;
	private final ThemeInfo[] themes;
	private static final String strings = decode(toChars(""));

	public ThemeSettingsFile(DataSource ds, ThemeInfo... themes) {
		this.propertiesFile = new PropertiesFile(ds);
		this.themes = themes;
	}

	@Override
	public boolean writeAllowed() {
		return propertiesFile.writeAllowed();
	}

	@Override
	public boolean readAllowed() {
		return propertiesFile.readAllowed();
	}

	public void write(ThemeSettings localization) throws IOException {
		DataProperties properties = new DataProperties();
		if (localization.name != null) {
			properties.setProperty(nameKey, localization.name);
		}
		properties.setProperty(themeKey, localization.theme.name);
		properties.setProperty(localeKey, localization.locale.getLanguage());
		propertiesFile.write(properties);
	}

	public ThemeSettings read() throws IOException {
		DataProperties properties = new DataProperties(propertiesFile.read());
		String name = properties.getProperty(nameKey);
		ThemeInfo themeInfo;
		themeInfo = findTheme(properties.getProperty(themeKey));
		// A missing locale key gives null, and new Locale(null) throws a NullPointerException, not
		// an IOException.
		Locale locale = new Locale(properties.getProperty(localeKey));
		return new ThemeSettings(name, themeInfo, locale);
	}

	/**
	 * Compares names ignoring case and returns the first match in constructor order. A null name
	 * matches nothing. The loop also ends early once ManagerErrorDialog.stopEarly is set. When no
	 * match is returned, the IOException message ends with the name that was looked up.
	 */
	public ThemeInfo findTheme(String name) throws IOException {
		for (ThemeInfo themeInfo : themes) {
			if (themeInfo.name.equalsIgnoreCase(name)) {
				return themeInfo;
			}
			if (ManagerErrorDialog.stopEarly) {
				break;
			}
		}
		throw new IOException(strings + name);
	}

	// Decodes the obfuscated string constants.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x38;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 26;
					break;
				case 1:
					key = 8;
					break;
				case 2:
					key = 63;
					break;
				case 3:
					key = 127;
					break;
				default:
					key = 56;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
