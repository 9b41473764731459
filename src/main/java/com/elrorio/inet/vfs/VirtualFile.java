/*
 * Contract for a node in the virtual tree, addressed by a virtual path and visitable by type V.
 * The stream methods take a start offset, and the filtered listFiles returns only accepted
 * entries, as LocalVirtualFile implements them. contains and containsPath test whether a file or
 * path equals this one or lies beneath it.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;
import com.elrorio.util.Visitable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface VirtualFile<V extends Visitable.VisitorBase> extends Visitable<V> {

    String getName();

    String getPath();

    AccessPermissions getAccessPermissions();

    boolean isSecured();

    boolean isDenied();

    boolean isIndexable();

    VirtualFile resolve(String path);

    boolean isDirectory();

    boolean exists();

    long getLength();

    long getLastModified();

    void setLastModified(long getLastModified) throws IOException;

    FileInfo[] listFiles() throws IOException;

    FileInfo[] listFiles(FileInfo.Filter getFilter) throws IOException;

    InputStream getInputStream(long getSkip) throws IOException;

    OutputStream getOutputStream(long getSkip) throws IOException;

    VirtualFile createTempFile(String getPrefix) throws IOException;

    void createDirectory() throws IOException;

    void delete(boolean getRecursive) throws IOException;

    void renameTo(VirtualFile getFile) throws IOException;

    FileInfo getFileInfo();

    boolean contains(VirtualFile getFile);

    boolean containsPath(String otherPath);
}
