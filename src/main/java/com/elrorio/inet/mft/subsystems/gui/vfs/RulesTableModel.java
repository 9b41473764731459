/*
 * Table model that reads rows straight from the DataLossPreventionDialog's entries list on every
 * call, so the dialog must fire a data-changed event whenever it swaps that list. There are three
 * columns: the rule name, an enabled flag shown as a checkbox through its Boolean column class,
 * and the access value translated through the dialog's resources.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.DataLossPrevention;

import javax.swing.table.AbstractTableModel;

class RulesTableModel extends AbstractTableModel {

    final DataLossPreventionDialog dialog;

    RulesTableModel(DataLossPreventionDialog dlpEditorDialog) {
        this.dialog = dlpEditorDialog;
    }

    @Override
    public int getRowCount() {
        // Read live on each call; an empty list gives zero rows.
        return dialog.entries.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public Object getValueAt(int row, int col) {
        Object value;

        DataLossPrevention.Entry entry = dialog.entries.get(row);
        switch (col) {
            case 0:
                value = entry.getRuleName();
                break;
            case 1:
                value = entry.isEnabled();
                break;
            case 2:
                // The resource key is the second prefix followed by the entry's access value as
                // text.
                String access = dialog.resources.getString(prefixes[1] + entry.getAccess());
                value = access;
                break;
            default:
                // Any other column throws. The message joins row and column with no separator, so
                // row 1, column 5 reads "15".
                throw new IndexOutOfBoundsException(row + "" + col);
        }

        return value;
    }

    @Override
    public String getColumnName(int column) {
        // Header keys are the first prefix followed by the column number, 0 to 2.
        return dialog.resources.getString(prefixes[0] + column);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Boolean for column 1 makes JTable use its checkbox renderer for the enabled flag.
        return columnIndex == 1 ? Boolean.class : Object.class;
    }

    private static String decode(char[] chars) {
        for (int counter = 0, length = chars.length; counter < length; counter++) {
            // XORs each char in place with one of five values chosen by index modulo 5, then
            // interns the result.
            chars[counter] ^= (char) (counter % 5 == 0 ? 0x79
                    : (counter % 5 == 1 ? 0x18
                        : (counter % 5 == 2 ? 0x39
                            : (counter % 5 == 3 ? 0x69
                            : 0x7e))));
        }
        return new String(chars).intern();
    }

    /**
     * Only a one-character input is changed before decode.
     */
    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        int length = chars.length;

        if (length == 1) {
            chars[0] ^= 0x7e;
        }

        return chars;
    }

    /**
     * Index 0 prefixes the column header keys and index 1 prefixes the access value keys.
     */
    private static final String[] prefixes = {
        decode(toXorChars("")),
        decode(toXorChars(""))
    };
}
