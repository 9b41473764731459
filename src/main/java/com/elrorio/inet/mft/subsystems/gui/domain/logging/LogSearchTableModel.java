/*
 * Presents the owning LogSearchPanel2's searches as a four-column Swing table: name, formatted
 * date, criteria, and either the error message or a completeness percentage. Every call reads the
 * panel's current list, so the row count and cells follow whatever list the panel holds at that
 * moment.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.LogSearch;
import com.elrorio.util.StringTools;

import java.text.SimpleDateFormat;

import javax.swing.table.AbstractTableModel;

public class LogSearchTableModel extends AbstractTableModel {

    final LogSearchPanel2 outer;

    /**
     * Computed once at class load. By usage, entry 0 is a format pattern, 1 the resource key of
     * the date pattern, 2 an exception message prefix and 3 a column-name key prefix.
     */
    private static final String[] labels = {
            decode(unmask("")), //0
            decode(unmask("")), //1
            decode(unmask("")), //2
            decode(unmask("")), //3
    };

    public LogSearchTableModel(LogSearchPanel2 logSearchPanel) {
        outer = logSearchPanel;
    }

    public int getRowCount() {
        return outer.searches.size();
    }

    public int getColumnCount() {
        // Must match the cases handled in getValueAt, which throws for any other index.
        return 4;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        LogSearch search = outer.searches.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return search.getName();
            case 1:
                return new SimpleDateFormat(outer.resources.getString(labels[1]))
                        .format(search.getDate());
            case 2:
                return search.getCriteria();
            case 3:
                return StringTools.isValidString(search.getErrorMessage())
                        ? search.getErrorMessage()
                        : completenessText(search);
            default:
                throw new IndexOutOfBoundsException(labels[2] + columnIndex);
        }
    }

    @Override
    public String getColumnName(int column) {
        // Keys are the prefix followed by the column index; column 2, for example, looks up the
        // prefix plus 2.
        return outer.resources.getString(labels[3] + column);
    }

    private String completenessText(LogSearch search) {
        // String.format applies the pattern to getCompletenessPercents, so the pattern's specifier
        // must suit that value's type.
        return String.format(labels[0], search.getCompletenessPercents());
    }

    // Decodes the masked string constants.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
