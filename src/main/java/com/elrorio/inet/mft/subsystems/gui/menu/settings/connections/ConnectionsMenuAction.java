/*
 * Settings tree entry for the connections page: a tabbed item with a fixed icon that holds the
 * given tab providers. Its name is a constant from STRINGS, while its display text is looked up in
 * the inherited resources.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.inet.mft.subsystems.gui.TabbedTreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ConnectionsMenuAction extends TabbedTreeItem {
    private static final String[] STRINGS = {
            decode(toChars("")),
            decode(toChars("")),
    };

    /**
     * The icon is loaded from a resource path relative to this class when the class is
     * initialised; the second argument is the icon description.
     */
    private static final Icon ICON = new ImageIcon(ConnectionsMenuAction.class.
                    getResource(decode(toChars(""))), "");

    public ConnectionsMenuAction(TabProvider... tabs) {
        super(ICON);
        build();
        addTabs(tabs);
    }

    /**
     * Returns the constant itself, unlike getText, which looks the text up in resources.
     */
    public String getName() {
        return STRINGS[1];
    }

    public String getText() {
        return resources.getString(STRINGS[0]);
    }
    /**
     * A one-character input is XORed with 0x5a before decode; longer inputs are unchanged.
     */
    private static char[] toChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x5a;
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char chars[]) {
        // XORs each char with one of five keys chosen by i % 5, then interns the result.
        int i = 0;
        for(int _ix = (chars).length; i < _ix; i++)
            chars[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 90 : 21 : 1 : 42 : 93;

        return (new String(chars)).intern();
    }
}
