/*
 * Shows the owning panel's partner list as a five-column Swing table of name, company, protocol,
 * host and port, read from panel.partners on every call. Column headers are looked up in the
 * panel's resources under a key prefix followed by the column index.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.TradingPartner;

import javax.swing.table.AbstractTableModel;

class TradingPartnerTableModel extends AbstractTableModel {

    final TradingPartnerPanel panel;

    TradingPartnerTableModel(TradingPartnerPanel panel) {
        this.panel = panel;
    }

    public int getRowCount() {
        return panel.partners.size();
    }

    public int getColumnCount() {
        return 5;
    }

    /**
     * Columns 0 to 4 select the fields in that order; any other column throws
     * IndexOutOfBoundsException with no message.
     */
    public Object getValueAt(int row, int column) {
        TradingPartner partner = panel.partners.get(row);
        switch (column) {
            case 0:
                return partner.getName();

            case 1:
                return partner.getCompany();

            case 2:
                return partner.getProtocol();

            case 3:
                return partner.getHost();

            case 4:
                return partner.getPort();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getColumnName(int i) {
        // The resource key is the prefix followed by the column number in decimal; for example,
        // column 3 looks up the prefix with "3" appended.
        return panel.resources.getString(columnNameKey + i);
    }

    /**
     * Header key prefix, built once at class load.
     */
    private static final String columnNameKey = decodeXorChars(toXorChars(""));

    /**
     * Flips the character only for one-character input.
     */
    private static char[] toXorChars(String s) {
          char chars[] = s.toCharArray();
          if(chars.length == 1)
           chars[0] ^= '\026';
          return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5 and interns the result.
     */
    private static String decodeXorChars(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return (new String(chars)).intern();
    }
}
