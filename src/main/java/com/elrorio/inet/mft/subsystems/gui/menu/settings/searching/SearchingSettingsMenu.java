/*
 * Tree item for the searching settings section, shown with a fixed icon and holding whatever tabs
 * the caller passes in. Its name is a constant key, while its display text is looked up through
 * the inherited resources. All of these constants are produced at class load by the local unmask
 * and decode pair.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.searching;

import com.elrorio.inet.mft.subsystems.gui.TabbedTreeItem;
import com.elrorio.inet.mft.subsystems.gui.TabProvider;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class SearchingSettingsMenu extends TabbedTreeItem {

    /**
     * Entry 0 is returned unchanged as the name; entry 1 is a resource key that getText resolves.
     */
    private static final String[] labelKeys = {decode(unmask("")), decode(unmask(""))};

    /**
     * Loaded once at class initialisation from a classpath resource next to this class.
     */
    private final static Icon icon10 = new ImageIcon(SearchingSettingsMenu.class.getResource(decode(unmask(""))), "");

    public SearchingSettingsMenu(TabProvider... tabs) {
        // The icon reaches the superclass before build and addTabs run on the new item.
        super(icon10);
        build();
        addTabs(tabs);
    }

    public String getName() {
        return labelKeys[0];
    }

    public String getText() {
        return resources.getString(labelKeys[1]);
    }

    // First step of decoding an encoded string constant
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input has its single char XORed with 0x18; any other length passes
            // through unchanged.
            chars[0] ^= 0x18;
        }
        return chars;
    }

    // Decodes an encoded string constant with a rotating XOR key
    private static String decode(char[] chars) {
        int length = chars.length;
        // The key cycles through five values by index mod 5, so for example index 7 uses 15 and
        // index 10 uses 56 again.
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
