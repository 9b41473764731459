/*
 * Swing table model over a Properties object: column 0 shows keys read-only, column 1 shows values
 * and is editable, and edits go straight into that object. Keys are copied into a sorted list when
 * set is called, so rows follow key order, and keys added to the properties afterwards stay hidden
 * until set is called again.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

public final class LanguageTableModel extends AbstractTableModel {

    private final Resources resources;
    private final List<String> keys;
    /**
     * Held by reference: get returns the same object, edits included.
     */
    private Properties properties;

    public LanguageTableModel() {
        resources = new Resources(resourceStrings[0]);
        // A linked list, so the row lookups in getValueAt and setValueAt walk the list.
        keys = CollectionTools.newLinkedList();
    }

    public void set(Properties properties) {
        boolean enabled = HttpConfigurationPanel.enabled;
        this.properties = properties;
        keys.clear();
        for (Object key : properties.keySet()) {
            keys.add(key.toString());
            if (enabled) {
                break;
            }
        }
        // Natural String order is case-sensitive, so upper-case keys sort before lower-case ones.
        Collections.sort(keys);
        // Tells attached tables to reread every row, since the key list was rebuilt.
        fireTableDataChanged();
    }

    public Properties get() {
        return properties;
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        // The header resource key is the first prefix, the column index, then the suffix, so each
        // column looks up its own entry.
        return resources.getString(resourceStrings[2] + column + resourceStrings[1]);
    }

    public int getRowCount() {
        return keys.size();
    }

    public Object getValueAt(int row, int column) {
        String key = keys.get(row);
        switch (column) {
            case 0:
                return key;
            case 1:
                return properties.getProperty(key);
            default:
                // Only two columns exist, so any other index is rejected.
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        String key = keys.get(row);
        // The column is ignored because isCellEditable allows only column 1, so only values are
        // ever written.
        properties.setProperty(key, value.toString());
        fireTableCellUpdated(row, column);
    }

    public boolean isCellEditable(int row, int column) {
        // Keys are read-only because rows index the key list.
        return column == 1;
    }

    public Class getColumnClass(int columnIndex) {
        return String.class;
    }
    private static final String[] resourceStrings = {fromXoredChars(toXoredChars("")),
            fromXoredChars(toXoredChars("")), fromXoredChars(toXoredChars(""))};


    // Decodes an obfuscated string constant.
    private static char[] toXoredChars(String source) {
        char[] encodedChars = source.toCharArray();
        if (encodedChars.length == 1) {
            encodedChars[0] ^= 0xc;
        }
        return encodedChars;
    }

    private static String fromXoredChars(char[] encodedChars) {
        for (int i = 0; i < encodedChars.length; i++) {
            int res;
            switch (i % 5) {
                case 0:
                    res = 99;
                    break;
                case 1:
                    res = 32;
                    break;
                case 2:
                    res = 35;
                    break;
                case 3:
                    res = 36;
                    break;
                default:
                    res = 12;
            }
            encodedChars[i] = (char) (encodedChars[i] ^ res);
        }

        return new String(encodedChars).intern();
    }
}
