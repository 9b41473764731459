/*
 * Presents the list panel's zones list as a six-column table, reading rows live from the panel's
 * fields rather than keeping its own copy.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;

import javax.swing.table.AbstractTableModel;

class DropZoneTableModel extends AbstractTableModel {
    final DropZoneListPanel listPanel;

    private DropZoneTableModel(DropZoneListPanel listPanel) {
        this.listPanel = listPanel;
    }

    public int getRowCount() {
        // The row count follows the panel's list, so the panel must fire a change event after each
        // edit to it.
        return this.listPanel.zones.size();
    }

    public int getColumnCount() {
        return 6;
    }

    /**
     * Column 3 asks the panel's listener to build a path from the zone name, so setListener must
     * have run first. Any column outside 0 to 5 throws.
     */
    public Object getValueAt(int row, int column) {
        DropZoneDescriptor descriptor = this.listPanel.zones.get(row);
        switch (column) {
            case 0:
                return descriptor.getZoneName();
            case 1:
                return descriptor.getAccountName();
            case 2:
                return descriptor.getVirtualZoneDirectory();
            case 3:
                return this.listPanel.listener.buildZonePath(descriptor.getZoneName());
            case 4:
                return descriptor.getOwner();
            case 5:
                return descriptor.getUrlBrandingName();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int column) {
        // Appends the column index to a prefix, so column 2 looks up the prefix followed by "2".
        return this.listPanel.resources.getString(strings + column);
    }

    /**
     * Delegates to the private constructor, passing only the panel.
     */
    DropZoneTableModel(DropZoneListPanel listPanel, ZoneSelectionListener selectionListener) {
        this(listPanel);
    }

    private static final String strings;

    static {
        strings = xorDecode(toXorChars(""));
    }

    /**
     * Only a one-character string gets an extra XOR with a fixed value before decoding.
     */
    private static char[] toXorChars(String source) {
        char[] data = source.toCharArray();
        if (data.length == 1) {
            data[0] ^= 0x51;
        }
        return data;
    }

    /**
     * XORs each character in place with a key picked by index modulo 5, with index 4 of each group
     * keeping the initial k.
     */
    private static String xorDecode(char[] data) {
        for (int i = 0; i < data.length; i++) {
            char c = data[i];
            char k = 81;

            switch (i % 5) {
                case 0:
                    k = 66;
                    break;
                case 1:
                    k = 16;
                    break;
                case 2:
                    k = 47;
                    break;
                case 3:
                    k = 19;
                    break;
            }

            data[i] = (char) (c ^ k);
        }

        return new String(data).intern();
    }

}
