/*
 * Presents an AdministratorsPanel's administrators list as a three-column Swing table of name,
 * username and enabled flag. Row count and cell values are read from panel.administrators on every
 * call, so the model holds no copy of its own. Column titles come from the panel's resources,
 * under a key formed from a prefix plus the column index.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import com.elrorio.inet.mft.Administrator;

import javax.swing.table.AbstractTableModel;

class AdministratorTableModel extends AbstractTableModel {

    final AdministratorsPanel panel;

    /**
     * Private, so the model is created only through the two-argument constructor below.
     */
    private AdministratorTableModel(AdministratorsPanel panel) {
        this.panel = panel;
    }

    public int getRowCount() {
        return panel.administrators.size();
    }

    public int getColumnCount() {
        // Must match the cases 0 to 2 handled in getValueAt.
        return 3;
    }

    /**
     * A row index outside the list fails in the list's get. A column other than 0 to 2 throws with
     * row and column joined, so row 4 and column 7 give the message "47".
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Administrator administrator = panel.administrators.get(rowIndex);
        Object value = null;
        switch (columnIndex) {
            case 0:
                value = administrator.getName();
                break;
            case 1:
                value = administrator.getUsername();
                break;
            case 2:
                // Autoboxed to Boolean to agree with getColumnClass, which lets JTable draw this
                // column with its default Boolean checkbox renderer.
                value = administrator.isEnabled();
                break;
            default:
                throw new IndexOutOfBoundsException(rowIndex + "" + columnIndex);
        }
        return value;
    }

    public String getColumnName(int columnIndex) {
        // For example, column 2 looks up the prefix followed by "2".
        return panel.resources.getString(AdministratorTableModel.columnNamePrefix + columnIndex);
    }

    public Class<?> getColumnClass(int columnIndex) {
        return (columnIndex == 2) ? Boolean.class : Object.class;
    }

    /**
     * Computed once at class load from the same two decoding stages.
     */
    private static final String columnNamePrefix = decodeString(decodeChars(""));

    AdministratorTableModel(AdministratorsPanel panel, PanelSelectionListener panelselectionlistener)
    {
        // Delegates to the private constructor.
        this(panel);
    }

    // First stage of the string decoding
    private static char[] decodeChars(String s)
    {
        // Changes only a one-character input, by XOR with a constant.
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] = (char)(ac[0] ^ 0x42);
        return ac;
    }

    // Second stage: XOR with a five-value key cycle
    private static String decodeString(char ac[])
    {
        char ac1[] = ac;
        int i = ac1.length;
        for(int j = 0; j < i; j++)
        {
            int k;
            // The XOR value cycles through five cases by position; position 6 gives 6 % 5 = 1 and
            // uses case 1.
            switch(j % 5)
            {
            case 0:
                k = 1;
                break;

            case 1:
                k = 32;
                break;

            case 2:
                k = 82;
                break;

            case 3:
                k = 70;
                break;

            default:
                k = 66;
                break;
            }
            ac[j] = (char)(ac1[j] ^ k);
        }

        // Interned so that equal results share one instance.
        return (new String(ac)).intern();
    }
}
