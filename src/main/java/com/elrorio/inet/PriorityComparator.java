/*
 * Orders FileEntry2 values with directories first and breaks ties by case-sensitive
 * String.compareTo on name, so a directory z precedes a file a.
 */
package com.elrorio.inet;

import java.util.Comparator;

public class PriorityComparator implements Comparator<FileEntry2> {

    public int compare(FileEntry2 f1, FileEntry2 f2) {
        if (f1.isDirectory() && !f2.isDirectory()) {
            return -1;
        } else {
            if (f2.isDirectory() && !f1.isDirectory()) {
                return 1;
            } else {
                return f1.name.compareTo(f2.name);
            }
        }
    }

}
