/*
 * Adapts the panel's entries list into a two-column Swing table model. Each call reads the current
 * list, so the table reflects the list as it stands when it is asked. Column 0 shows a Pair's
 * first value and column 1 its second. Column 1 is declared Boolean, so a JTable can draw it with
 * its Boolean renderer. Headers come from the panel's resources, keyed by a prefix plus the column
 * index.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart;

import com.elrorio.util.Pair;

import javax.swing.table.AbstractTableModel;

class AutostartTableModel extends AbstractTableModel {

    final AutoStartPanel panel;

    private static final String keyPrefix = xorDecode(toXorChars(""));

    AutostartTableModel(AutoStartPanel panel) {
        this.panel = panel;
    }

    public int getRowCount() {
        return panel.entries.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Pair entry = (Pair)panel.entries.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return entry.first;
            case 1:
                return entry.second;
            default:
                // Any column other than 0 or 1 fails, and the message carries the row and column
                // indexes.
                throw new IndexOutOfBoundsException(rowIndex + "" + columnIndex);
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        // The key is the prefix followed by the column number, so column 1 looks up keyPrefix +
        // "1".
        return panel.resources.getString(keyPrefix + columnIndex);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return (columnIndex == 1) ? Boolean.class : Object.class;
    }

    /**
     * The marker argument is ignored, so this behaves exactly like the one-argument constructor.
     */
    AutostartTableModel(AutoStartPanel panel, DomainNameComparator marker) {
        this(panel);
    }

    private static char[] toXorChars(String plain) {
        final char[] chars = plain.toCharArray();
        // Only a one-char input gets this extra XOR with a fixed char; other inputs pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= '*';
        }
        return chars;
    }

    // XORs each char with a repeating five-char key
    private static String xorDecode(char[] chars) {
        int n = chars.length;
        int j = 0;
        while (j < n) {
            final char[] array = chars;
            final int n2 = j;
            // Position j uses key char j % 5, so position 5 reuses key char 0. Because XOR undoes
            // itself, applying the same key twice restores the input.
            array[n2] = (char) (array[n2] ^ "h-Q$*".charAt(j % 5));
            j = ++j;
            n = n;
        }
        // The result is interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
