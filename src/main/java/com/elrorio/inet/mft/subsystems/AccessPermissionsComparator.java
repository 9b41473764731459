/*
 * Orders file descriptor entries by path, then by ten permission flags in a fixed priority, then
 * by label, so entries that share a path still sort in a stable way. compare hands off to
 * compareAccess only when the paths tie. compareAccess walks the flags through compareFlag and
 * uses the labels only when every flag matches.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.vfs.AccessPermissions;

import java.util.Comparator;

public class AccessPermissionsComparator implements Comparator<FileDescriptorEntry> {
    public int compare(FileDescriptorEntry first, FileDescriptorEntry second){
        // Whenever the paths differ, the path comparison alone decides the order; permissions and
        // labels only break ties.
        int pathCompare = first.descriptor.getPath().compareTo(second.descriptor.getPath());
        return pathCompare != 0 ? pathCompare : compareAccess(first, second);
    }

    private int compareAccess(FileDescriptorEntry first, FileDescriptorEntry second) {
        AccessPermissions firstPermissions = first.descriptor.getAccessPermissions();
        AccessPermissions secondPermissions = second.descriptor.getAccessPermissions();

        // The first flag that differs decides the result; for example, when directory deletion
        // differs, the other nine flags are never read.
        int compare = compareFlag(firstPermissions.isDirectoryDeletionAllowed(), secondPermissions.isDirectoryDeletionAllowed());
        if (compare != 0) return compare;
        compare = compareFlag(firstPermissions.isFileDeletionAllowed(), secondPermissions.isFileDeletionAllowed());
        if (compare != 0) return compare;
        compare = compareFlag(firstPermissions.isFileRenamingAllowed(), secondPermissions.isFileRenamingAllowed());
        if (compare != 0) return compare;
        compare = compareFlag(firstPermissions.isFileAppendingAllowed(), secondPermissions.isFileAppendingAllowed());
        if (compare != 0) return compare;
        compare = compareFlag(firstPermissions.isFileUploadingAllowed(), secondPermissions.isFileUploadingAllowed());
        if (compare != 0) return compare;
        compare = compareFlag(firstPermissions.isFileDownloadingAllowed(), secondPermissions.isFileDownloadingAllowed());
        if (compare != 0) return compare;
        compare = compareFlag(firstPermissions.isDirectoryMakingAllowed(), secondPermissions.isDirectoryMakingAllowed());
        if (compare != 0) return compare;
        compare = compareFlag(firstPermissions.isSubdirectoriesBrowsingAllowed(), secondPermissions.isSubdirectoriesBrowsingAllowed());
        if (compare != 0) return compare;
        compare = compareFlag(firstPermissions.isDirectoriesListingAllowed(), secondPermissions.isDirectoriesListingAllowed());
        if (compare != 0) return compare;
        compare = compareFlag(firstPermissions.isFileListingAllowed(), secondPermissions.isFileListingAllowed());
        if (compare != 0) return compare;

        // A null label sorts before a non-null one. When exactly one label is null this decides
        // the order, so compareTo is never called on a null receiver.
        compare = first.label == null && second.label != null ? -1 :
                  first.label != null && second.label == null ? 1 : 0;
        if (compare != 0) return compare;
        // both labels missing
        if (first.label == null) return 0;

        return first.label.compareTo(second.label);
    }

    /**
     * Gives -1 when only the first flag is set, so a granted permission sorts ahead of a denied
     * one; for example (true,false) gives -1, (false,true) gives 1, and equal flags give 0.
     */
    private int compareFlag(boolean first, boolean second) {
        return  first && !second ? -1 :
               !first &&  second ?  1 : 0;
    }    
}
