/*
 * Builds the JMX entry for the settings tree: a tabbed tree item with a fixed icon, the tab
 * providers the caller passes, a fixed name, and display text looked up in the inherited
 * resources. All of its strings come from decode at class load, so the icon path and the keys
 * exist before any constructor runs.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.jmx;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.inet.mft.subsystems.gui.TabbedTreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class JmxMenuItem extends TabbedTreeItem {

    private static final Icon icon8;
    private static final String resourceKeys[] = new String[]{decode(toChars("")), decode(toChars(""))};

    static {
        icon8 = new ImageIcon(JmxMenuItem.class.getResource(decode(toChars(""))), "");
    }

    public JmxMenuItem(TabProvider ...tabs) {
        super(icon8);
        build();
        addTabs(tabs);
    }

    public String getName() {
        return resourceKeys[1];
    }

    public String getText() {
        return resources.getString(resourceKeys[0]);
    }

    // Decodes an XOR-obfuscated string.
    private static String decode(char[] chars) {
        // XORs each char in place, because out aliases the argument, with a mask that cycles every
        // five positions; for example, index 7 gives 7 % 5 == 2 and so is XORed with 114.
        int len = chars.length;
        char[] out = chars;
        for (int i = 0; i < len; i++) {
            out[i] = (char) (out[i] ^ (i % 5 == 0 ? 54 :
                    i % 5 == 1 ? 14 :
                            i % 5 == 2 ? 114 :
                                    i % 5 == 3 ? 4 : 33));
        }

        return new String(out).intern();
    }


    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            // A one-char string is XORed here and then again at index 0 inside decode.
            chars[0] = (char) (chars[0] ^ 33);
        }

        return chars;
    }

}
