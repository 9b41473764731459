/*
 * Shows the editor's properties as a two-column table, with the key in column 0 and its value in
 * column 1. Row order comes from the editor's keys list and values from its properties object.
 * Only the value column can be edited, and each edit is written straight back into those
 * properties and announced to listening tables. Header names are read from the editor's resources
 * using a computed prefix followed by the column index.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import javax.swing.table.AbstractTableModel;

class PropertyTableModel extends AbstractTableModel {
    
    private final CacheSettingsEditor editor;
    
    PropertyTableModel(CacheSettingsEditor editor) {
        this.editor = editor;
    }

    public int getRowCount() {
        return editor.properties.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int row, int column) {
        // Rows are looked up through keys, so keys must hold the property names in display order
        // for every row that getRowCount reports.
        String key = editor.keys.get(row);
        switch (column) {
            case 0: return key;
            case 1: return editor.properties.getProperty(key);
            // Any column other than 0 or 1 throws IndexOutOfBoundsException.
            default: throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        String key = editor.keys.get(row);
        // Calling value.toString() makes a null value throw NullPointerException. Because
        // isCellEditable allows only column 1, table edits always target the value.
        editor.properties.setProperty(key, value.toString());
        fireTableCellUpdated(row, column);
    }

    @Override
    public String getColumnName(int column) {
        // The header key is the prefix followed by the index, so column 0 uses the prefix plus "0"
        // and column 1 the prefix plus "1".
        return editor.resources.getString(columnKeyPrefix + column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 1;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return String.class;
    }

    private static final String columnKeyPrefix = decodeString(decodeChars(""));

    /**
     * Applies a fixed XOR mask only to single-character input and passes other lengths through
     * unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5, then interns the
     * resulting String.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
