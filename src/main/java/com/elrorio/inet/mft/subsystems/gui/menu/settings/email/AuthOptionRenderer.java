/*
 * Renders each combo or list entry as text looked up in the owning EmailSettingsPanel's resources,
 * using a key made of a fixed prefix plus the item's string form. Any icon the superclass set is
 * cleared. The prefix is computed once at class load by the two static helpers.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class AuthOptionRenderer extends DefaultListCellRenderer {

    /**
     * Supplies the resources used for every lookup; it is fixed for the renderer's lifetime.
     */
    final EmailSettingsPanel settingsPanel;

    private AuthOptionRenderer(EmailSettingsPanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    // Package-visible entry to the private constructor; the second argument is not used.
    AuthOptionRenderer(EmailSettingsPanel settingsPanel, TestButtonListener unused) {
        this(settingsPanel);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass call applies colours, font, border and selection state, so only the icon
        // and text need replacing afterwards.
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        label.setIcon(null);
        // Concatenation turns a null item into the text "null", so a null entry still produces a
        // key.
        label.setText(settingsPanel.resources.getString(prefix + value));
        return label;
    }

    private static char[] stringToChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only a one-char input is changed, by XOR with a fixed constant; empty or longer
            // input passes through as is.
            chars[0] ^= (char) 121;
        }
        return chars;
    }

    private static String charsToString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            // XORs each char in place with one of five constants chosen by index modulo 5; index
            // 7, for example, uses the third constant.
            chars[i] ^= i % 5 == 0 ? (char) 2 : i % 5 == 1 ? (char) 30 : i % 5 == 2 ? (char) 121 : i % 5 == 3 ? (char) 19 : (char) 121;
        }
        return new String(chars).intern();
    }

    /**
     * Computed once during class initialization and shared by all instances.
     */
    private static final String prefix = charsToString(stringToChars(""));
}
