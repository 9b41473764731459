/*
 * Orders tag cloud entries by descending document count and breaks ties by keyword, ignoring case,
 * so (b,5), (A,5), (c,2) sort as A, b, c.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import java.util.Comparator;

class TagCloudComparator implements Comparator<TagCloud.Entry> {

    public int compare(TagCloud.Entry o1, TagCloud.Entry o2) {
        int result = Integer.signum(o2.getDocumentCount() - o1.getDocumentCount());
        if (result == 0) {
            result = o1.getKeyword().compareToIgnoreCase(o2.getKeyword());
        }
        return result;
    }

}
