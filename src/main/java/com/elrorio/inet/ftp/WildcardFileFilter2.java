/*
 * A ListFilter stage that keeps the files whose names Wildcard.matches accepts, in their original
 * order; the next stage, if any, is passed on to ListFilter. The constructor rejects a null
 * wildcard.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.Wildcard;

import java.util.List;

public class WildcardFileFilter2 extends ListFilter {
    private final Wildcard wildcard;

    public WildcardFileFilter2(Wildcard wildcard, ListFilter next) {
        super(next);
        Assert.notNull(wildcard);

        this.wildcard = wildcard;
    }

    public WildcardFileFilter2(Wildcard wildcard) {
        this(wildcard, null);
    }

    @Override
    protected List<FileInfo> filterItems(List<FileInfo> items) {
        // Matches go into a new linked list, so the input list is left unchanged.
        List<FileInfo> filtered = CollectionTools.newLinkedList();
        for (FileInfo ff : items) {
            String fname = ff.getName();
            if (wildcard.matches(fname)) {
                filtered.add(ff);
            }
        }
        return filtered;
    }
}
