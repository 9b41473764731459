/*
 * Renders each list entry as text from the owning EmailAdvancedOptionsPanel's resources, with a
 * key made of a fixed prefix plus the item's string form. Unlike the auth renderer, it keeps
 * whatever icon the superclass set. The prefix is built once at class load.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class ContextCellRenderer extends DefaultListCellRenderer {

    /**
     * Supplies the resources used for each lookup.
     */
    final EmailAdvancedOptionsPanel advancedPanel;

    public ContextCellRenderer(EmailAdvancedOptionsPanel advancedPanel) {
        this.advancedPanel = advancedPanel;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass call sets colours, font and selection state; only the label text is
        // replaced here.
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        label.setText(advancedPanel.resources.getString(prefix + value));
        return label;
    }

    private static char[] stringToChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Changes only a one-char input, by XOR with a fixed constant; empty or longer input
            // is returned unchanged.
            chars[0] ^= (char) 61;
        }
        return chars;
    }

    private static String charsToString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            // Each char is XORed in place with one of five constants picked by index modulo 5,
            // then the result is interned.
            chars[i] ^= i % 5 == 0 ? (char) 14 : i % 5 == 1 ? (char) 95 : i % 5 == 2 ? (char) 39 : i % 5 == 3 ? (char) 73 : (char) 61;
        }
        return new String(chars).intern();
    }

    private static final String prefix = charsToString(stringToChars(""));
}
