/*
 * Renders each list item by its class's simple name: the fixed prefix plus that name forms a key
 * looked up in the owning search panel's resources, so every item of one class shows the same text
 * regardless of its state.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class ObjectNameRenderer extends DefaultListCellRenderer
{
	final LogSearchPanel owner;
    /**
     * Computed once at class load and shared by every instance.
     */
    private static final String keyPrefix = decodeString(decodeChars(""));

    public ObjectNameRenderer(LogSearchPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        JLabel component = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        component.setIcon(null);
        // getClass is called on the value, so a null list item throws NullPointerException; an
        // anonymous class has an empty simple name and maps to the bare prefix key.
        component.setText(owner.resources.getString(keyPrefix + value.getClass().getSimpleName()));
        return component;
    }

    // First step of decoding an obfuscated string constant
    private static char[] decodeChars(String name)
    {
        // Only a one-character input is changed here, in place; longer input passes through
        // unchanged to decodeString.
        char x[] = name.toCharArray();
        if(x.length == 1)
            x[0] ^= 5;
        return x;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char chars[])
    {
        // The key for each character is picked by its position modulo 5, and the array is
        // overwritten in place.
        int n = chars.length;
        for(int i = 0; n > i; i++)
        {
            char c = chars[i];
            int key;
            switch(i % 5)
            {
            case 0:
                key = 88;
                break;

            case 1:
                key = 88;
                break;

            case 2:
                key = 95;
                break;

            case 3:
                key = 101;
                break;

            default:
                key = 5;
                break;
            }
            chars[i] = (char)(c ^ key);
        }

        return (new String(chars)).intern();
    }
}
