/*
 * Renders each list item as a plain text label whose text is looked up in the owning AccessForm's
 * resources, under a key made of a fixed prefix followed by the item's string form. The superclass
 * still supplies the selection and focus colours; only the icon and the text are replaced.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class AccessListCellRenderer extends DefaultListCellRenderer {

    /**
     * Source of the resource bundle; it is read on every render call, so its resources must be set
     * before the list paints.
     */
    final AccessForm accessForm;

    public AccessListCellRenderer(AccessForm accessForm) {
        this.accessForm = accessForm;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Cleared because the superclass shows an icon when the value itself is an Icon.
        label.setIcon(null);
        label.setText(accessForm.resources.getString(keyPrefix + value));
        return label;
    }

    /**
     * XORs each char in place with one of five values chosen by index modulo 5, then interns the
     * result so equal keys share one String instance.
     */
    private static String decode(char[] chars) {
        for (int counter = 0, length = chars.length; counter < length; counter++) {
            chars[counter] ^= (char) (counter % 5 == 0 ? 0x2c
                    : (counter % 5 == 1 ? 0x19
                    : (counter % 5 == 2 ? 0x3b
                    : (counter % 5 == 3 ? 0x49
                    : 0x59))));
        }
        return new String(chars).intern();
    }

    /**
     * Only a one-character input is changed; longer inputs are returned as their plain char array.
     */
    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        int length = chars.length;
        if (length == 1) {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    private static final String keyPrefix = decode(toXorChars(""));
}
