/*
 * Adapts the owning panel's properties into a two-column Swing table, with keys in column 0 and
 * values in column 1, and only values editable. The row count comes from the properties object,
 * but each row is looked up by index in the owner's key list, so the two must hold the same
 * entries in the same order. Column headers come from the owner's resource bundle.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import javax.swing.table.AbstractTableModel;

class PropertiesTableModel extends AbstractTableModel {
    final PropertiesTablePanel owner;
/**
 * Resource key prefix for headers: getColumnName appends the column index, so column 1 uses this
 * prefix followed by "1".
 */
private static final String columnPrefix = xorDecode(toXorChars(""));
    private PropertiesTableModel(PropertiesTablePanel owner) {
        this.owner = owner;
    }
    public int getRowCount() {
        return owner.properties.size();
    }
    public int getColumnCount() {
        return 2;
    }
    /**
     * Looks up the key at the row, then returns either the key or its value from the shared
     * properties; any column other than 0 or 1 throws.
     */
    public Object getValueAt(int row, int column) {
        String key = owner.keys.get(row);
        switch (column) {
            case 0:
                return key;
            case 1:
                return owner.properties.getProperty(key);
            default:
                throw new IndexOutOfBoundsException();
        }
    }
    @Override
    public void setValueAt(Object value, int row, int column) {
        // Writes value.toString() back into the shared properties, so a null value throws, then
        // tells listeners that only this one cell changed.
        String key = owner.keys.get(row);
        owner.properties.setProperty(key, value.toString());
        fireTableCellUpdated(row, column);
    }
    @Override
    public String getColumnName(int column) {
        return owner.resources.getString(columnPrefix + column);
    }
    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 1;
    }
    @Override
    public Class<?> getColumnClass(int column) {
        return String.class;
    }

    /**
     * The listener argument is ignored; only the panel is kept.
     */
    PropertiesTableModel(PropertiesTablePanel panel, EditButtonListener listener) {
        this(panel);
    }

    /**
     * For a one-character input, flips that character with a fixed mask; longer inputs pass
     * through as a new array.
     */
    private static char[] toXorChars(String s){
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x60;
		}
		return chars;
	}

	/**
	 * XORs each character in place with one of five fixed masks chosen by index modulo 5, so index
	 * 5 reuses the index 0 mask, and returns the interned result.
	 */
	private static String xorDecode(char[] chars){
    	for(int i = 0, n = chars.length; i < n; i++){
			switch (i%5) {
			case 0: chars[i] ^= 0x33;break;
			case 1: chars[i] ^= 0x43;break;
			case 2: chars[i] ^= 0x59;break;
			case 3: chars[i] ^= 0x6e;break;
			default: chars[i] ^= 0x60;break;
			}
		}
    	return new String(chars).intern();
	}

}
