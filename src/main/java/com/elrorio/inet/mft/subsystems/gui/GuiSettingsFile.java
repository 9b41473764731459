/*
 * Stores a GuiSettings as a Properties set, through a ComponentFile with a PropertiesCodec over
 * the given DataSource, and passes the permission checks on to that file. write puts the name and
 * both flags under the current keys. read looks up each flag under its current key and, if that is
 * absent, under its legacy key, so files written with the older key names still load.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.IOTools;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.PropertiesCodec;

import java.io.IOException;
import java.util.Properties;

public class GuiSettingsFile implements DataFile<GuiSettings> {

	private static final String nameKey = decode(toChars(""));
	private static final String enabledKey = decode(toChars(""));
	private static final String visibleKey = decode(toChars(""));
	private static final String legacyEnabledKey = decode(toChars(""));
	private static final String legacyVisibleKey = decode(toChars(""));
	private final DataFile<Properties> propertiesFile;

	public GuiSettingsFile(DataSource ds) {
		this.propertiesFile = new ComponentFile<Properties>(ds, new PropertiesCodec());
	}

	@Override
	public boolean writeAllowed() {
		return propertiesFile.writeAllowed();
	}

	@Override
	public boolean readAllowed() {
		return propertiesFile.readAllowed();
	}

	@Override
	public void write(GuiSettings settings) throws IOException {
		Properties properties = new Properties();
		// Properties.setProperty rejects null values, so a null settings.name throws a
		// NullPointerException here instead of being skipped.
		properties.setProperty(nameKey, settings.name);
		properties.setProperty(enabledKey, Boolean.toString(settings.enabled));
		properties.setProperty(visibleKey, Boolean.toString(settings.visible));
		propertiesFile.write(properties);
	}

	@Override
	public GuiSettings read() throws IOException {
		Properties properties = propertiesFile.read();
		try {
			String name = properties.getProperty(nameKey);
			String enabled = getPropertyWithFallback(properties, enabledKey, legacyEnabledKey);
			String visible = getPropertyWithFallback(properties, visibleKey, legacyVisibleKey);
			// Boolean.parseBoolean returns false for null or for any text other than a
			// case-insensitive true. A flag missing under both keys therefore reads as false, and
			// a missing name stays null.
			return new GuiSettings(name, Boolean.parseBoolean(enabled), Boolean.parseBoolean(visible));
		} catch (Exception ex) {
			throw IOTools.ioException(ex);
		}
	}

	private String getPropertyWithFallback(Properties properties, String key, String fallbackKey) {
		String value = properties.getProperty(key);
		if (value == null) {
			value = properties.getProperty(fallbackKey);
		}
		return value;
	}

	// Decodes the obfuscated string constants.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x52;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 22;
					break;
				case 1:
					key = 29;
					break;
				case 2:
					key = 15;
					break;
				case 3:
					key = 71;
					break;
				default:
					key = 82;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
