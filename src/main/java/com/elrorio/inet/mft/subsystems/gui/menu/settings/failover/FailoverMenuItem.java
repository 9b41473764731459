/*
 * Tree entry for the failover settings: it has a fixed icon and a constant name, and it shows a
 * localized label and the tabs passed to it.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.inet.mft.subsystems.gui.TabbedTreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class FailoverMenuItem extends TabbedTreeItem {
    /**
     * Loaded once, when the class loads, from a classpath resource next to this class.
     */
    private static final Icon icon7 = new ImageIcon(FailoverMenuItem.class.getResource(xorDecode(toXorChars(""))),"");
    private static final String[] keys = new String[]{
        xorDecode(toXorChars("")), xorDecode(toXorChars(""))
	};
    public FailoverMenuItem(TabProvider... tabs) {
        super(icon7);
        build();
        addTabs(tabs);
    }
    /**
     * Unlike getText, returns a fixed key rather than a localized string.
     */
    public String getName() {
        return keys[0];
    }
    public String getText() {
        // Uses the resources field inherited from TabbedTreeItem.
        return resources.getString(keys[1]);
    }
/**
 * For a single-character input, applies an extra mask to that character.
 */
private static char[] toXorChars(String s){
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x42;
		}
		return chars;
	}

	/**
	 * XORs each character with one of five masks, cycling by index modulo 5.
	 */
	private static String xorDecode(char[] chars){
    	for(int i = 0, n = chars.length; i < n; i++){
			switch (i%5) {
			case 0: chars[i] ^= 0x1b;break;
			case 1: chars[i] ^= 0x27;break;
			case 2: chars[i] ^= 0x07;break;
			case 3: chars[i] ^= 0x2b;break;
			default: chars[i] ^= 0x42;break;
			}
		}
    	return new String(chars).intern();
	}
}
