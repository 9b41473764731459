/*
 * Settings-tree menu item for the UI configuration page, built with a fixed icon and the given
 * tabs; its name and its resource-looked-up display text come from a small decoded string table.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.uiconfiguration;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.inet.mft.subsystems.gui.TabbedTreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class UiConfigMenuItem extends TabbedTreeItem {

	private final static Icon icon11 = new ImageIcon(UiConfigMenuItem.class.getResource(decode(toChars(""))), "");

	public UiConfigMenuItem(TabProvider... tabs) {
		super(icon11);
		build();
		addTabs(tabs);
	}

	@Override
	public String getName() {
		// Returns the decoded table entry itself, not a resource lookup.
		return strings[1];
	}

	@Override
	public String getText() {
		return resources.getString(strings[0]);
	}

	private static final String[] strings = {
			decode(toChars("")),
			decode(toChars(""))};

	/**
	 * Copies the string to a char array; a one-char input also has its only char XORed with 0x28
	 * here, on top of decode's index-0 key.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) chars[0] ^= 0x28;
		return chars;
	}

	// decodes an entry of the string table
	private static String decode(char[] chars) {
		// XORs char i in place with the key chosen by i % 5, so index 7 uses 0x4f and index 9 uses
		// 0x28; intern makes equal results share one pooled String.
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= switch (i % 5) {
				case 0 -> 0x2e;
				case 1 -> 0x33;
				case 2 -> 0x4f;
				case 3 -> 0x10;
				default -> 0x28;
			};
		}
		return new String(chars).intern();
	}
}
