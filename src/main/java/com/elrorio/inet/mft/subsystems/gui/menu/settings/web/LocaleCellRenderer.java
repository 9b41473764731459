/*
 * Draws combo or list entries as plain text through the default Swing renderer. Entries whose text
 * is empty are shown with a localized placeholder taken from the editor's resources instead. The
 * resource key for that placeholder is computed once at class load by the two static helpers
 * below.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class LocaleCellRenderer extends DefaultListCellRenderer {
    
    private final CacheSettingsEditor editor;
    
    LocaleCellRenderer(CacheSettingsEditor editor) {
        this.editor = editor;
    }
    
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The default renderer sets an icon when the value is itself an Icon, so clearing it here
        // keeps every entry text-only.
        label.setIcon(null);
        // value.toString() is called directly, so a null value throws NullPointerException. An
        // entry whose text has zero length gets the resource text instead.
        label.setText(value.toString().length() > 0 ? value.toString() : editor.resources.getString(emptyTextKey));
        return label;
    }

    private static final String emptyTextKey = decodeString(decodeChars(""));

    /**
     * Applies a fixed XOR mask only when the input has exactly one character. Empty and longer
     * inputs pass through unchanged to decodeString.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, so the key sequence repeats
     * every five characters. The result is interned, so equal keys share one String instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
