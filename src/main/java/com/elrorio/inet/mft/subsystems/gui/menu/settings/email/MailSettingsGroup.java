/*
 * Adds a settings-tree item that groups the given tabs under one icon. The constructor passes the
 * icon to TabbedTreeItem, calls build, then adds the tabs. getName returns a fixed table entry,
 * while getText looks its label up in the inherited resources.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.inet.mft.subsystems.gui.TabbedTreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MailSettingsGroup extends TabbedTreeItem {

    /**
     * Loaded once from a classpath resource and shared by all instances.
     */
    private static final Icon icon6 = new ImageIcon(MailSettingsGroup.class.getResource(decode(toChars(""))), "");

    public MailSettingsGroup(TabProvider... tabs) {
        super(icon6);
        build();
        addTabs(tabs);
    }

    public String getName() {
        // Unlike getText, this returns the table entry itself, with no resource lookup.
        return strings[0];
    }

    public String getText() {
        return resources.getString(strings[1]);
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only a one-char input is XORed with a constant; other lengths pass through.
            chars[0] ^= (char) 102;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            // Each char is XORed in place with one of five constants by index modulo 5, then the
            // result is interned.
            chars[i] ^= i % 5 == 0 ? (char) 50 : i % 5 == 1 ? (char) 50 : i % 5 == 2 ? (char) 100 : i % 5 == 3 ? (char) 8 : (char) 102;
        }
        return new String(chars).intern();
    }

    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars(""))
    };
}
