/*
 * Static helpers that open a virtual file system through a FolderCreator, either over a set of
 * file descriptors or over one group, and then walk it. listFiles starts at every root of the
 * system. collectFiles descends through directories and adds indexable files to the given
 * collection.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.subsystems.FolderCreator;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;

import java.util.Collection;
import java.util.Collections;

public class SearchFiles {

    public static Collection<VirtualFile> listFiles(VirtualFileSystem root) throws Exception {
        boolean tests = SearchingService.testMode;
        // The results gather in a collection from CollectionTools.newSet, and all roots add to the
        // same one.
        Collection<VirtualFile> files = CollectionTools.newSet();
        for (VirtualFile f : root.getRoots()) {
            collectFiles(f, root, files);
            if (tests) {
                break;
            }
        }
        return files;
    }

    /**
     * files is an output argument that the recursion fills in; every level adds to the same
     * collection.
     */
    public static void collectFiles(VirtualFile file, VirtualFileSystem root, Collection<VirtualFile> files) throws Exception {
        boolean tests = SearchingService.testMode;
        for (FileInfo i : root.listFiles(file.getPath())) {
            // Entries named as the current or parent directory are skipped, so the walk never
            // revisits a directory or climbs above the start.
            if (VirtualPathTools.getCurrent().equals(i.getName())) continue;
            if (VirtualPathTools.getParent().equals(i.getName())) continue;
            // The child path is built from the parent and resolved through root, so the
            // VirtualFile comes from the file system itself and carries its indexability.
            VirtualFile current = root.resolve(file.resolve(i.getName()).getPath());
            // A directory that is not indexable is skipped along with its whole subtree.
            if (!current.isIndexable()) continue;
            // Directories are descended into, and the files found inside are added.
            if (current.isDirectory()) {
                collectFiles(current, root, files);
                if (tests) {
                    files.add(current);
                }
            } else {
                files.add(current);
            }
            if (tests) {
                break;
            }
        }
    }

    public static VirtualFileSystem openDescriptors(VirtualFileDescriptor[] descriptors, FolderCreator subsystem) throws Exception {
        // Passes no groups and empty strings for the two trailing arguments.
        return subsystem.createFolderFromFiles(descriptors, Collections.emptyList(), "", "");
    }

    public static VirtualFileSystem openGroup(Group group, FolderCreator subsystem) throws Exception {
        // Passes an empty descriptor array and a list holding only the given group.
        return subsystem.createFolderFromFiles(new VirtualFileDescriptor[0], CollectionTools.list(group), "", "");
    }

    private SearchFiles() {
    }
}
