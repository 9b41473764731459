/*
 * Defines a file store contract in which every operation takes the caller's SessionContext first.
 * Files are named either by a path string or by an already resolved VirtualFile. The contract
 * covers resolving files, opening streams at an offset, listing, metadata and permission updates,
 * directory and rename operations, and closing a session.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface VirtualFileStore {

    void close(SessionContext sessionContext) throws VirtualFileException2;

    VirtualFile resolveFile(SessionContext sessionContext, String file) throws VirtualFileException2;

    VirtualFile resolveFileInParent(SessionContext sessionContext, String parent, String file) throws VirtualFileException2;

    /**
     * Stream openers come in pairs, one taking a path and one taking a VirtualFile, each with a
     * long offset.
     */
    InputStream openInputStream(SessionContext sessionContext, String file, long offset) throws VirtualFileException2;

    InputStream openInputStreamFor(SessionContext sessionContext, VirtualFile file, long offset) throws VirtualFileException2;

    OutputStream openOutputStream(SessionContext sessionContext, String file, long offset) throws VirtualFileException2;

    OutputStream openOutputStreamFor(SessionContext sessionContext, VirtualFile file, long offset) throws VirtualFileException2;

    /**
     * This method and setSessionLimit declare VirtualFileIOException instead of
     * VirtualFileException2.
     */
    void setTransferLimit(SessionContext sessionContext, long limit) throws VirtualFileIOException;

    void setSessionLimit(SessionContext sessionContext, long limit) throws VirtualFileIOException;

    /**
     * The setters from setModified through putAttributes declare no checked exceptions, unlike the
     * operations around them.
     */
    void setModified(SessionContext sessionContext, VirtualFile file, long timestamp);

    void setAccessed(SessionContext sessionContext, VirtualFile file, long timestamp);

    void setCreated(SessionContext sessionContext, VirtualFile file, long timestamp);

    void setAttributes(SessionContext sessionContext, VirtualFile file, long length, Map<String, Object> userAttributes);

    void setPermissions(SessionContext sessionContext, VirtualFile file, long value);

    void putAttributes(SessionContext sessionContext, VirtualFile file, long bits, Map<String, Object> userAttributes);

    void deleteFile(SessionContext sessionContext, String file) throws VirtualFileException2;

    /**
     * Listing comes in four forms that return FileInfo collections: by VirtualFile, by directory
     * path, children of a VirtualFile directory, and recursive.
     */
    Collection<FileInfo> listFiles(SessionContext sessionContext, VirtualFile vf) throws VirtualFileException2;

    byte[] readFileBytes(SessionContext sessionContext, String file) throws VirtualFileException2;

    void createDirectory(SessionContext sessionContext, String dir) throws VirtualFileException2;

    void setHidden(SessionContext sessionContext, String file, boolean flag) throws VirtualFileException2;

    Collection<FileInfo> listDirectory(SessionContext sessionContext, String dir) throws VirtualFileException2;

    Collection<FileInfo> listChildren(SessionContext sessionContext, VirtualFile dir) throws VirtualFileException2;

    Collection<FileInfo> listRecursively(SessionContext sessionContext, VirtualFile vf) throws VirtualFileException2;

    void rename(SessionContext sessionContext, String src, String dest) throws VirtualFileException2;

    void setReadOnly(SessionContext sessionContext, String file, boolean readOnly) throws VirtualFileException2;

    /**
     * This overload pair performs the same time update by VirtualFile or by path string. Unlike
     * setModified, these forms can throw.
     */
    void setTime(SessionContext sessionContext, VirtualFile file, long timestamp) throws VirtualFileException2;

    void setTime(SessionContext sessionContext, String file, long timestamp) throws VirtualFileException2;

    void removeDirectory(SessionContext sessionContext, String dir) throws VirtualFileException2;

    void setAcl(SessionContext sessionContext, String file, Set<String> accounts) throws VirtualFileException2;
}
