/*
 * Shows the owning panel's interfaces array as a read-only three-column Swing table, with one row
 * per NetworkInterfaceInfo giving its name, display name and joined addresses. Every call reads
 * owner.interfaces directly instead of keeping a copy, so after the panel replaces that array it
 * must fire a data-changed event for the table to redraw. Column headers come from the owner's
 * resources, under a key made of a prefix constant followed by the column index.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.StringTools;
import com.elrorio.util.net.NetworkInterfaceInfo;

import javax.swing.table.AbstractTableModel;

class InterfaceTableModel extends AbstractTableModel {

    /**
     * Row data and resources are read through this reference on every call and never cached here.
     */
    final NetworkInterfacePanel owner;
    private static final String[] encodedStrings = {
            /*0*/ xorDecode(toXorChars("")),
            /*1*/ xorDecode(toXorChars("")),
    };

    /**
     * Private, so code outside this class has to use the constructor that takes an AccessToken.
     */
    private InterfaceTableModel(NetworkInterfacePanel owner) {
        super();
        this.owner = owner;
    }

    /**
     * The token is never read, and the panel passes null for it.
     */
    InterfaceTableModel(NetworkInterfacePanel owner, AccessToken token) {
        this(owner);
    }

    public int getRowCount() {
        // An empty array gives an empty table.
        return owner.interfaces.length;
    }

    public int getColumnCount() {
        // Must agree with the cases in getValueAt and with the header keys in the resource bundle.
        return 3;
    }

    public Object getValueAt(int row, int column) {
        NetworkInterfaceInfo info = owner.interfaces[row];
        switch (column) {
            case 0:
                return info.getName();
            case 1:
                return info.getDisplayName();
            case 2:
                return StringTools.combine(encodedStrings[1], info.getAddresses());
            default:
                // Row and column are joined with no separator, so row 4 and column 7 give the
                // message "47".
                throw new IndexOutOfBoundsException(row + "" + column);
        }
    }

    @Override
    public String getColumnName(int column) {
        // The index is appended to the prefix, so column 2 uses the prefix followed by "2", and
        // the bundle needs keys for 0, 1 and 2.
        return owner.resources.getString(encodedStrings[0] + column);
    }

    // Decodes the obfuscated string constants.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        // Only a one-character value changes here; empty or longer values go to xorDecode as they
        // are.
        if (chars.length == 1) {
            chars[0] ^= 95;
        }

        return chars;
    }

    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;

        // Each char is XORed with a key picked by its index modulo 5, so the keys repeat every
        // five chars; index 7, for example, gives 7 % 5 = 2 and uses the case-2 key.
        for (int i = 0, encodedLength = encoded.length; i < encodedLength; i++) {
            char c = decoded[i];
            switch (i % 5) {
                case 0:
                    c ^= (char) 23;
                    break;
                case 1:
                    c ^= (char) 85;
                    break;
                case 2:
                    c ^= (char) 0x21; // 33
                    break;
                case 3:
                    c ^= (char) 0x21; // 33
                    break;
                default:
                    c ^= (char) 95;
            }

            decoded[i] = c;
        }

        // The input array is changed in place, and intern makes equal results share one String
        // instance.
        return new String(decoded).intern();
    }
}
