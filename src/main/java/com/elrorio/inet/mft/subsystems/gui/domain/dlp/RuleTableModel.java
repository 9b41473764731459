/*
 * Presents the rules list held by a DlpRulesPanel as a four-column Swing table of name,
 * description, localized scope and expression. The model keeps no copy and reads rulesPanel.rules
 * afresh on every call, so the row count and cell values always reflect the list's current
 * contents. Column headers and scope labels come from the panel's resources, looked up by a key
 * prefix plus either the column index or the scope constant's name.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;

import javax.swing.table.AbstractTableModel;

public class RuleTableModel extends AbstractTableModel {

    /**
     * Index 0 is the header key prefix, index 1 the error-message prefix and index 2 the scope key
     * prefix.
     */
    private static final String[] strings = {decode(unmask("")),
    decode(unmask("")),
    decode(unmask(""))};
    final DlpRulesPanel rulesPanel;


    public RuleTableModel(DlpRulesPanel rulesPanel) {
        this.rulesPanel = rulesPanel;
    }

    public int getRowCount() {
        // Tracks the list size directly, so adding or removing a rule changes the row count at
        // once.
        return rulesPanel.rules.size();
    }

    public int getColumnCount() {
        return 4;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row index outside the list fails inside List.get before any column is examined.
        DlpRule dlpRule = rulesPanel.rules.get(rowIndex);
        switch (columnIndex) {
            case 0:
            return dlpRule.getName();
            case 1:
            return dlpRule.getDescription();
            case 2:
            // The key is the prefix plus the enum constant name, for example strings[2] +
            // "FILE_NAME" for a rule whose scope is FILE_NAME.
            return rulesPanel.resources.getString(strings[2] + dlpRule.getScope().name());
            case 3:
            return dlpRule.getExpression();
        }
        // Any column outside 0 to 3 ends here, with the bad index appended to the prefix; for
        // example, column 4 gives strings[1] + "4".
        throw new IndexOutOfBoundsException(strings[1] + columnIndex);

    }

    @Override
    public String getColumnName(int column) {
        // For example, column 2 looks up strings[0] + "2" in the panel's resources.
        return rulesPanel.resources.getString(strings[0] + column);
    }

    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 123 first. Input of any other length reaches
            // decode unchanged.
            chars[0] = (char) (chars[0] ^ 123);
        }
        return chars;
    }

    // XORs each character with a five-value rolling key.
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
