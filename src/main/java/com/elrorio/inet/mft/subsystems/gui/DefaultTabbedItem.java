/*
 * A concrete TabbedTreeItem that shares one icon, loaded from a class-path resource, across all
 * instances and shows the given tab providers. The constructor swaps in a TreeNodePanel bound to
 * this item before build runs, so layoutPanel places the tab pane into that panel and not into the
 * base JPanel. It then adds the providers in order.
 */
package com.elrorio.inet.mft.subsystems.gui;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DefaultTabbedItem extends TabbedTreeItem {

	private static final String[] strings = {
		decode(toChars("")),
		decode(toChars(""))
	};
	private static final Icon defaultIcon = new ImageIcon(DefaultTabbedItem.class.getResource(
		decode(toChars(""))
	), "");

	public DefaultTabbedItem(TabProvider... items) {
		super(defaultIcon);
		this.panel = new TreeNodePanel(this);
		build();
		addTabs(items);
	}

	/**
	 * Returns a fixed constant as it stands, while getText looks up its display text in the
	 * inherited resources.
	 */
	public String getName() {
		return strings[0];
	}

	@Override
	public String getText() {
		return resources.getString(strings[1]);
	}

	// Decodes the obfuscated string constants.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x10;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 101;
					break;
				case 1:
					key = 34;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 50;
					break;
				default:
					key = 16;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
