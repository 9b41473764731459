/*
 * File system view over root files with a current directory; CompositeFileSystem resolves paths
 * against that directory and reports unusable paths with InvalidDirectoryException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;

import java.util.Collection;

public interface VirtualFileSystem {

    VirtualFile[] getRoots();

    VirtualFile getCurrent();

    void setCurrent(String path) throws InvalidDirectoryException;

    Collection<FileInfo> listFiles(String path) throws InvalidDirectoryException, VfsOperationException;

    Collection<FileInfo> listFiles(String path, FileInfo.Filter getFilter) throws InvalidDirectoryException, VfsOperationException;

    VirtualFile resolve(String path) throws InvalidDirectoryException;
}
