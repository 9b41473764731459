/*
 * Table model over the descriptors list of an EntryListPanel with three columns: virtual path,
 * name and formatted access permissions. Rows are read straight from the panel's list on every
 * call, with no copy. Code that changes the list must therefore fire AbstractTableModel change
 * events before views will show the change. Column headers come from the panel's resources, using
 * a constant key prefix followed by the column index.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathTools;

import javax.swing.table.AbstractTableModel;

public class VirtualFileTableModel extends AbstractTableModel {
    final EntryListPanel entryListPanel;
    /**
     * Header keys are this prefix followed by the index, so column 2 uses the prefix plus "2".
     */
    private static final String columnKeyPrefix = decodeString(stringToChars(""));

    public VirtualFileTableModel(EntryListPanel entryListPanel) {
        this.entryListPanel = entryListPanel;
    }

    public int getColumnCount() {
        return 3;
    }

    public int getRowCount() {
        // The size is read from the live list on each call, so it always matches the current
        // descriptors.
        return this.entryListPanel.descriptors.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return this.entryListPanel.resources.getString(columnKeyPrefix + columnIndex);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        VirtualFileDescriptor descriptor = this.entryListPanel.descriptors.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return this.toDisplayPath(descriptor);
            case 1:
                return this.getDescriptorName(descriptor);
            case 2:
                // Permission text comes from the shared helper on EntryListPanel.
                return EntryListPanel.helper.format(descriptor.getAccessPermissions());
            default:
                // Only indexes 0 to 2 exist, matching getColumnCount.
                throw new IndexOutOfBoundsException();
        }
    }

    private String toDisplayPath(VirtualFileDescriptor descriptor) {
        String path = descriptor.getPath();
        // With a separator of "/", a path "/in" is shown as "/in/" and a path "/in/" is shown
        // unchanged.
        return path.endsWith(VirtualPathTools.getSeparator()) ? path : path + VirtualPathTools.getSeparator();
    }

    public String getDescriptorName(VirtualFileDescriptor descriptor) {
        if (descriptor instanceof VirtualLocalFileDescriptor) {
            return ((VirtualLocalFileDescriptor) descriptor).getRealPath();
        }
        if (descriptor instanceof VirtualRemoteFileDescriptor) {
            return ((VirtualRemoteFileDescriptor) descriptor).getName();
        }
        return "";
    }

    // First step of decoding the obfuscated string constant.
    private static char[] stringToChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1)
            result[0] ^= 25;
        return result;
    }

    // Second step: XOR each char with a key chosen by its position modulo 5.
    private static String decodeString(char[] strChars) {
        for (int i = 0; i < strChars.length; i++) {
            strChars[i] = (char) (strChars[i] ^ (i % 5 == 0 ? 33 : i % 5 == 1 ? 77 : i % 5 == 2 ? 7 : i % 5 == 3 ? 64 : 25));
        }
        return new String(strChars).intern();
    }
}
