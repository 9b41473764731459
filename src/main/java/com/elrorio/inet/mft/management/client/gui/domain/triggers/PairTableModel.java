/*
 * Two-column Swing table model over the Pair list in a TriggerSettingsPanel's rows, showing first
 * in column 0 and second in column 1. The list is read live on each call, and nothing in this
 * model fires change events, so whoever edits rows must notify the table. Header text comes from
 * the panel's resources, keyed by a fixed prefix followed by the column index.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.Pair;

import javax.swing.table.AbstractTableModel;

class PairTableModel extends AbstractTableModel {

    /**
     * Built once at class load by passing a literal through prepareChars and then decodeChars.
     */
    private static final String columnKeyPrefix = decodeChars(prepareChars(""));

    final TriggerSettingsPanel settings;

    PairTableModel(TriggerSettingsPanel settings) {
        this.settings = settings;
    }

    public int getRowCount() {
        return settings.rows.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Pair row = settings.rows.get(rowIndex);

        switch (columnIndex) {
            case 0:
                return row.first;
            case 1:
                return row.second;
            default:
                // Only columns 0 and 1 exist, matching getColumnCount; any other index throws.
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int column) {
        // For example, column 1 looks up the prefix followed by "1".
        return settings.resources.getString(columnKeyPrefix + column);
    }

    /**
     * A one-character input has its character XORed with a fixed mask; empty or longer inputs pass
     * through unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decodeChars(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            // Each character is XORed with one of five keys picked by its position modulo 5, so
            // positions 0, 5, 10 share a key.
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        // Interning makes equal results share a single String instance.
        return new String(chars).intern();
    }

}
