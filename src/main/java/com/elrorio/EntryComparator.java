/*
 * Orders FileEntry3 objects for sorting: entries with the same base put the longest full path
 * first, and otherwise the deeper entry comes first. Depth is the count of slash-split segments,
 * plus one for directories.
 */
package com.elrorio;

import java.util.Comparator;

final class EntryComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        FileEntry3 e1 = (FileEntry3)o1, e2 = (FileEntry3)o2;
        int p1 = e1.getFullPath().split("/").length;
        if (e1.isDirectory()) {
            p1++;
        }
        int p2 = e2.getFullPath().split("/").length;
        if (e2.isDirectory()) {
            p2++;
        }
        if (e1.getBase().equals(e2.getBase())) {
            return e2.getFullPath().length() - e1.getFullPath().length();
        }
        return p2 - p1;
    }
}
