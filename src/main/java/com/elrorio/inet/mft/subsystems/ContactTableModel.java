/*
 * Shows the owning panel's contact list as a four-column Swing table. Row count and cell values
 * are read from panel.contacts on every call, and headers come from the panel's resources. The
 * header keys are built once at class load by the XOR helpers below.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;

import javax.swing.table.AbstractTableModel;

class ContactTableModel extends AbstractTableModel {

    final ContactListPanel panel;

    ContactTableModel(ContactListPanel panel) {
        this.panel = panel;
    }

    public int getRowCount() {
        return panel.contacts.size();
    }

    public int getColumnCount() {
        return 4;
    }

    /**
     * Columns 0 to 3 map to name, company, email and owner. Any other column throws
     * IndexOutOfBoundsException carrying the index, and an out-of-range row fails inside the
     * list's get.
     */
    public Object getValueAt(int i, int j) {
        Contact contact = panel.contacts.get(i);
        switch (j) {
            case 0:
                return contact.getName();

            case 1:
                return contact.getCompany();

            case 2:
                return contact.getEmail();

            case 3:
                return contact.getOwner();

            default:
                throw new IndexOutOfBoundsException(String.valueOf(j));
        }
    }

    @Override
    public String getColumnName(int i) {
        // Header keys are not taken in column order: column 0 uses columnNames[2], 1 uses [3], 2
        // uses [1] and 3 uses [0]. Reordering the array therefore changes the headers but not the
        // cell values.
        switch (i) {
            case 2:
                return panel.resources.getString(columnNames[1]);

            case 3:
                return panel.resources.getString(columnNames[0]);

            case 0:
                return panel.resources.getString(columnNames[2]);

            case 1:
                return panel.resources.getString(columnNames[3]);
        }
        throw new IndexOutOfBoundsException(String.valueOf(i));
    }

    /**
     * Resource keys for the four headers, indexed the way getColumnName maps them rather than by
     * column.
     */
    private static final String columnNames[] = {
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars(""))
    };

    /**
     * Changes the character only when the input has exactly one.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys chosen by its index modulo 5; for example,
     * index 6 uses the same key as index 1. The result is interned.
     */
    private static String decodeXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
