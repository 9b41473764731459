/*
 * Builds a settings tree item that shows a static icon and holds the tabs given to its
 * constructor. Its name and its display text come from a two-entry string table built once in the
 * static initializer. The text is looked up through the inherited resources bundle, while the name
 * is returned as decoded. The same initializer loads the icon from this class's own resources, so
 * both are ready before any instance exists.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import com.elrorio.inet.mft.subsystems.gui.TabbedTreeItem;
import com.elrorio.inet.mft.subsystems.gui.TabProvider;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DbDriversMenuItem extends TabbedTreeItem {

    private static final Icon icon;

    public DbDriversMenuItem(TabProvider... tabs) {
        // The icon is already set at this point because static initialization finishes before any
        // constructor runs.
        super(icon);
        build();
        addTabs(tabs);
    }

    public String getName() {
        // Returned as decoded, not passed through the resources bundle as the display text is.
        return strings[1];
    }
    public String getText() {
        return resources.getString(strings[0]);
    }

    private static final String[] strings;
    static{

        char[][] chars = {

                /* 0 */ decodeChars(""),
                /* 1 */
                decodeChars(""),

        };

        strings = new String[chars.length];

        for(int i = 0; i < chars.length; i ++){

            strings[i] = decodeString(chars[i]);

        }

        // the icon path is decoded separately, outside the strings table
        icon = new ImageIcon(DbDriversMenuItem.class.getResource(decodeString(decodeChars(""))), "");


    }
    /**
     * Changes the input only when it is a single character, by XOR with 0x12; longer input is
     * returned unchanged for decodeString to handle.
     */
    private static char[] decodeChars(String str) {

        char[] chars = str.toCharArray();

        if (chars.length == 1) {

            char c = chars[0];
            c ^= 0x12;
            chars[0] = c;

        }

        return chars;


    }
    /**
     * XORs each char with the five keys in turn, chosen by index modulo 5, so index 7 uses
     * keys[2]. The array is changed in place and the resulting string is interned.
     */
    private static String decodeString(char[] chars) {

        char[] keys = {

                /* 0 */ 0x6f,
                /* 1 */ 0x18,
                /* 2 */ 0x61,
                /* 3 */ 0x02,
                /* 4 */ 0x12

        };

        for (int i = 0, k = chars.length; i < k; i++) {

            char c = chars[i];
            c ^= keys[i % keys.length];

            chars[i] = c;

        }

        return new String(chars).intern();

    }
}
