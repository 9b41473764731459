/*
 * Tree node for the sessions view: a JPanel that takes its id from the owning SessionsPanel's
 * identifier, its text from the owner's resources under a key resolved at class load, and its icon
 * from the static SessionsPanel icon.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JPanel;

public class SessionTreeItem extends JPanel implements Identifiable, PopupMenuOwner, TreeItem {

    final SessionsPanel owner;
    private static final String
        textKey = decode(prepareChars(""));

    public SessionTreeItem(SessionsPanel owner) {
        super();
        this.owner = owner;
    }

    public String getId() {
        return owner.identifier;
    }

    public void showMenu(Component component, int i, int i1) {
    }

    public String getText() {
        return owner.resources.getString(textKey);
    }

    public Icon getIcon() {
        return SessionsPanel.icon;
    }

    /**
     * Only a one-char array is changed, by XOR with a fixed char; other lengths pass through
     * unchanged.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 'e';
        return chars;
    }

    /**
     * XORs each char in place with one of five constants picked by its index mod 5, then interns
     * the resulting string.
     */
    private static String decode(char[] key) {
        for (int i = 0, j = key.length; i < j; i++) {
            switch (i % 5) {
                case 0:
                    key[i] ^= 0x41;
                    break;
                case 1:
                    key[i] ^= 0x60;
                    break;
                case 2:
                    key[i] ^= 0x51;
                    break;
                case 3:
                    key[i] ^= 0x39;
                    break;
                default:
                    key[i] ^= 0x65;
                    break;
            }
        }
        return new String(key).intern();
    }
}
