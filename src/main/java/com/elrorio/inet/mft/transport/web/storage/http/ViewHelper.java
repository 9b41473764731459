/*
 * Holds the per-request view state for a directory page: the request and session contexts, both
 * required non-null, and a file listing that starts empty. setFileListing copies the given entries
 * and sorts them by the token's column and direction. getCurrentDirListing then returns the
 * listing without the entry whose name equals VirtualPathTools.getCurrent(). The current path and
 * the root check come from the session connection's current file.
 */
package com.elrorio.inet.mft.transport.web.storage.http;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Encapsulates data to be displayed for the current location.
 *
 */
@SuppressObfuscation
public class ViewHelper {

    private RequestContext requestContext;
    private SessionContext operationContext;
    private List<VirtualFileVO> fileListing;

    public ViewHelper(RequestContext requestContext, SessionContext operationContext) {
        Assert.notNull(requestContext);
        this.requestContext = requestContext;
        Assert.notNull(operationContext);
        this.operationContext = operationContext;
        // An empty list keeps getCurrentDirListing usable before setFileListing has been called.
        fileListing = Collections.emptyList();
    }

    public void setFileListing(Collection<VirtualFileVO> virtualFiles, SortOrderToken sortToken) {
        Assert.notNull(virtualFiles);
        // The entries are copied into a new ArrayList, so the sort and the sublist reversals below
        // work on this list and not on the caller's collection.
        fileListing = new ArrayList<VirtualFileVO>(virtualFiles);
        sortFileListing(sortToken.getColumn(), sortToken.isAscending());
    }

    public Collection<VirtualFileVO> getCurrentDirListing() {
        return Algorithms.copy(FilterIterator.iterator(fileListing, new ListingFilter()));
    }

    public String getCurrentDir() {
        VirtualFile file = operationContext.connection.getCurrent();
        return file.getPath();
    }

    public boolean isCurrentDirRoot() {
        return VirtualPathTools.isRoot(getCurrentDir());
    }

    /**
     * @param column    1-name, 2-size, 3-modificationTime
     * @param ascending if true order of sorting is ascending otherwise - descending
     */
    private void sortFileListing(int column, boolean ascending) {
        // Any column other than 1, 2 or 3 keeps the entries in the order they were given.
        switch (column) {
            case 1:
                Collections.sort(fileListing, new VirtualFileVO.NameComparator());
                break;
            case 2:
                Collections.sort(fileListing, new VirtualFileVO.SizeComparator());
                break;
            case 3:
                Collections.sort(fileListing, new VirtualFileVO.DateComparator());
                break;
            default:
                // do nothing
        }

        // for descending order, directories must always be on top of files in listing,
        // so the directories part and the files part are reversed separately
        if (!ascending) {
            int first = 0;
            // Counts the leading directory entries. The loop body is empty and first is set to i
            // after each increment, so for [dirA, dirB, file1] first ends at 2. An empty list, or
            // one that starts with a file, gives 0.
            for (int i = 0; (i < fileListing.size()) && fileListing.get(i).isDirectory(); i++, first = i) ;
            Collections.reverse(fileListing.subList(0, first));
            Collections.reverse(fileListing.subList(first, fileListing.size()));
        }
    }

    private class ListingFilter extends UnaryPredicate<VirtualFileVO> {
        @Override
        public boolean evaluate(VirtualFileVO r) {
            return !VirtualPathTools.getCurrent().equals(r.getName());
        }
    }
}
