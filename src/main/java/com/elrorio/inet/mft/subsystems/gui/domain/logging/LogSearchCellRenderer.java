/*
 * Renders list cells as plain localized text. The default Swing renderer first builds the label
 * for the cell's selection and focus state. Then the icon is cleared and the text is replaced by a
 * lookup in the owning LogSettingsPanel2's resources.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class LogSearchCellRenderer extends DefaultListCellRenderer {

    /**
     * Computed once at class load; it is prepended to each cell value to form a resource key.
     */
    private static final String prefix = decode(unmask(""));

    final LogSettingsPanel2 outer;

    public LogSearchCellRenderer(LogSettingsPanel2 outer) {
        this.outer = outer;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        // DefaultListCellRenderer is itself a JLabel and returns itself, so this cast holds.
        JLabel c = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        c.setIcon(null);
        // The key is built by string concatenation with the value's text, so each distinct value
        // needs its own resource entry.
        c.setText(outer.resources.getString(prefix + value));
        return c;

    }

    // Decodes the masked string constants.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
