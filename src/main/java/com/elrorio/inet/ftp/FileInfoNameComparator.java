/*
 * Orders FileInfo entries so that those of type 'd' come before all others, then sorts by name
 * ignoring case within each group.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.FileInfo;

import java.util.Comparator;

public class FileInfoNameComparator implements Comparator<FileInfo> {
    public int compare(FileInfo fileInfo, FileInfo fileInfo2) {
        if (fileInfo.getType() == 'd' && fileInfo2.getType() != 'd') {
            return -1;
        }
        // Reached when both entries are 'd' or neither is. Only a non-'d' entry compared with a
        // 'd' entry falls through to 1.
        if (fileInfo.getType() == 'd' || fileInfo2.getType() != 'd') {
            return fileInfo.getName().compareToIgnoreCase(fileInfo2.getName());
        }
        return 1;
    }
}
