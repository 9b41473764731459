/*
 * Table model showing one row per Action in a list it holds by reference. Column 0 is a readable
 * name built from the action's class name, and column 1 is the action's description. Row count and
 * cell values are read from the list on each call, so nothing is cached. The model fires no change
 * events itself, so list changes show up only when the table repaints.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ActionsTableModel extends AbstractTableModel {

    private final List<Action> rows;
    private final Resources resources;
    /**
     * Built once at class initialization. Indices 0–3 are the two regex/replacement pairs used for
     * column 0, index 4 names the Resources bundle, and index 5 is the prefix for column-name
     * keys.
     */
    private static final String[] strings = {decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars(""))};

    public ActionsTableModel(List<Action> rows) {
        // Fails fast here so later getRowCount and getValueAt calls never see a null list.
        Assert.notNull(rows);

        this.rows = rows;
        this.resources = new Resources(strings[4]);
    }

    public int getColumnCount() {
        // Fixed at two; getValueAt handles exactly columns 0 and 1.
        return 2;
    }

    public int getRowCount() {
        return rows.size();
    }

    public String getColumnName(int column) {
        // Appends the column index to a shared prefix, so column 0 uses key prefix+"0" and column
        // 1 uses prefix+"1"; the bundle needs one entry per column.
        return resources.getString(strings[5] + column);
    }

    public Object getValueAt(int row, int column) {
        Action action = rows.get(row);
        switch (column) {
            case 0:
                // Two regex replacements applied in sequence to the simple class name: the first
                // pattern is replaced by strings[2], then the second pattern is applied to that
                // result and replaced by strings[3]. The second pass therefore also sees text
                // inserted by the first.
                return action.getClass().getSimpleName().
                        replaceAll(strings[0],strings[2]).
                        replaceAll(strings[1], strings[3]);

            case 1:
                return action.getDescription();
        }
        // Reached for any column other than 0 or 1.
        throw new IndexOutOfBoundsException();
    }

    // First pass of unmasking a string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    // Second pass of unmasking: XOR with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
