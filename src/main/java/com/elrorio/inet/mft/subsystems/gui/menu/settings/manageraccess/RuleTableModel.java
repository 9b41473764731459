/*
 * Shows the panel's rule list as a three-column table of address mask, an allow or deny label from
 * resources, and reason. It stores no rows of its own and reads owner.rules on every call, so the
 * panel must fire a data change after it replaces the list. Its key strings are built at class
 * load, like the panel's, but with their own XOR values.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import com.elrorio.inet.mft.security.IPAccessRule;

import javax.swing.table.AbstractTableModel;

class RuleTableModel extends AbstractTableModel {
    final IpAccessRulesPanel owner;

    RuleTableModel(IpAccessRulesPanel owner){
        this.owner = owner;
    }

    public int getRowCount() {
        return owner.rules.size();
    }

    public int getColumnCount() {
        return 3;
    }

    /**
     * The row index goes straight into the list; a column above 2 throws
     * IndexOutOfBoundsException.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        IPAccessRule rule = owner.rules.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return rule.getAddressMask();
            case 1:
                // Picks one of two resource strings depending on isAllowed.
                return rule.isAllowed() ? owner.resources.getString(resourceKeys[1]) : owner.resources.getString(resourceKeys[0]);
            case 2:
                return rule.getReason();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int column) {
        // The key is built by string concatenation, so column 1 looks up resourceKeys[2] followed
        // by the digit 1.
        return owner.resources.getString(resourceKeys[2] + column);
    }

    private static final String[] resourceKeys = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    /**
     * A single-char input is XORed with 45; empty and longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 45;
        }
        return chars;
    }

    /**
     * Uses the key cycle 70, 83, 66, 100, 45 by position modulo 5 and interns the result.
     */
    private static String xorDecode(char[] codeChars) {
        for (int i = 0, codeCharsLength = codeChars.length; i < codeCharsLength; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 45;
                    break;
            }
            codeChars[i] = (char) (codeChars[i] ^ key);
        }
        return new String(codeChars).intern();
    }
}
