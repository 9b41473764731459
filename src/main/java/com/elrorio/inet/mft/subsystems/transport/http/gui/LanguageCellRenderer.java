/*
 * Shows TaggedProperties entries in a Swing list by name: the entry with an empty tag gets a fixed
 * default label, others their display name, or their tag when that name is empty. Other values
 * keep the standard rendering.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.TaggedProperties;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class LanguageCellRenderer extends DefaultListCellRenderer {

    private final String defaultLocale;

    public LanguageCellRenderer() {
        defaultLocale = defaultLocaleText;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass call comes first so selection colours and focus border are set; only text
        // and icon are then overridden.
        Component render = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof TaggedProperties) {
            TaggedProperties properties = (TaggedProperties)value;
            setText(getName(properties));
            // The icon is cleared so none set by the default rendering remains.
            setIcon(null);
        }
        return render;
    }

    private String getName(TaggedProperties properties) {
        // Examples: tag "" shows the default label whatever its display name; tag "de" with an
        // empty display name shows "de"; tag "de" named German shows German.
        return isDefault(properties) ? defaultLocale : properties.getDisplayName().length() != 0 ? properties.getDisplayName() : properties.getTag();
    }

    private boolean isDefault(TaggedProperties properties) {
        // Comparing from the literal means a null tag counts as not default instead of throwing.
        return "".equals(properties.getTag());
    }

    private static final String defaultLocaleText = fromXoredChars(toXoredChars(""));

    // Decodes an obfuscated string constant.
    private static char[] toXoredChars(String source) {
        char[] encodedChars = source.toCharArray();
        if (encodedChars.length == 1) {
            encodedChars[0] ^= 0x17;
        }
        return encodedChars;
    }

    private static String fromXoredChars(char[] encodedChars) {
        for (int i = 0; i < encodedChars.length; i++) {
            int res;
            switch (i % 5) {
                case 0:
                    res = 89;
                    break;
                case 1:
                    res = 48;
                    break;
                case 2:
                    res = 61;
                    break;
                case 3:
                    res = 108;
                    break;
                default:
                    res = 23;
            }
            encodedChars[i] = (char) (encodedChars[i] ^ res);
        }

        return new String(encodedChars).intern();
    }
}
