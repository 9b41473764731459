/*
 * Presents a path on a remote server as a virtual file. Each server operation borrows a
 * file-transfer connection from the pool for resourceDescriptor and hands it back in a finally
 * block, while the two stream methods pass their connection on to the stream object. directoryPath
 * holds the remote path, and the empty path stands for the root, which exists and is a directory
 * without any server call. resolve and createTempFile build new instances that share the pool and
 * descriptor and copy the security flags. Queries turn failures into defaults such as false, 0 or
 * the current time, and changing methods wrap them in IOException.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferRemoteFile;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.AbstractVirtualFile;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.Visitable;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.ResourcePool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * Virtual file which provides remote file access using pooled file transfer connections.
 */
public final class RemoteTransferFile extends AbstractVirtualFile<RemoteTransferFileVisitor> {

    /**
     * Resource descriptor which indicates what type of connections should be used for outgoing requests.
     */
    private final ResourceDescriptor resourceDescriptor;

    /**
     * Resource pool which stores and allocates pooled connections to remote servers.
     */
    private final ResourcePool resourcePool;

    /**
     * Full remote path to file.
     */
    private final String directoryPath;

    /**
     * Cached result of the directory check.
     */
    private Boolean cachedExists;

    /**
     * Texts by index: 1 and 2 are the renameTo rejection messages, 3 is the message for listing a
     * non-directory, and 0 is a file name left out of listings.
     */
    private static final String[] strings = new String[] {
            xorDecode(toChars("")),
            xorDecode(toChars("")),
            xorDecode(toChars("")),
            xorDecode(toChars("")),
    };

    /**
     * Constructs a RemoteTransferFile virtual file with the specified path and properties residing
     * on a remote server specified by the given resource descriptor.
     *
     * @param  descriptor          descriptor with remote file properties
     * @param  resourceDescriptor  resource descriptor which indicates what type of connections should be used for outgoing requests
     * @param  resourcePool        resource pool which stores and allocates pooled connections to remote servers
     * @param  directory           remote full path to file
     */
    public RemoteTransferFile(VirtualRemoteFileDescriptor descriptor, ResourceDescriptor resourceDescriptor,
                              ResourcePool resourcePool, String directory) {
        // path, permissions, secured, denied and indexable, used below, are inherited from
        // AbstractVirtualFile.
        super(descriptor);

        Assert.notNull(resourceDescriptor);
        this.resourceDescriptor = resourceDescriptor;

        Assert.notNull(resourcePool);
        this.resourcePool = resourcePool;

        Assert.notNull(directory);
        this.directoryPath = directory;
    }

    /**
     * Accepts the given visitor.
     *
     * @param  visitor  visitor
     * @return visitor return value
     * @throws com.elrorio.util.Visitable.VisitorException
     *          visitor exception
     */
    public Object accept(RemoteTransferFileVisitor visitor) throws Visitable.VisitorException {
        return visitor.visit(this);
    }

    public VirtualFile resolve(String virtualPath) {
        // Resolves the argument against this file's virtual path; a result equal to path returns
        // this same object.
        String absolute = VirtualPathTools.resolve(path, virtualPath);
        if (path.equals(absolute)) {
            // trying to resolve to the same file or directory
            return this;
        }

        VirtualRemoteFileDescriptor desc = new VirtualRemoteFileDescriptor();
        desc.setPath(absolute);
        // Unlike createTempFile, this passes the permissions object as it is rather than wrapping
        // it in a new AccessPermissions.
        desc.setAccessPermissions(permissions);
        desc.setSecured(secured);
        desc.setDenied(denied);
        desc.setIndexable(indexable);

        // Takes the resolved path to extend this file's path: with path /in and absolute /in/a/b,
        // remainder is /a/b, which is then appended to the remote path so the virtual and remote
        // trees stay parallel.
        String remainder = absolute.substring(path.length());
        String filename = remainder.startsWith("")
                ? ""
                : "";
        String remoteDirectory = directoryPath + filename + remainder;
        return new RemoteTransferFile(desc, resourceDescriptor, resourcePool, remoteDirectory);
    }

    /**
     * Makes two probes on one connection: first a timestamp request for the path, then a directory
     * listing if that request throws FileTransferException. An error from the listing means false,
     * and so does any other Throwable, including a failed borrow.
     */
    public boolean exists() {
        if (directoryPath.equals("")) {
            // root path always exists
            return true;
        }

        FileTransferResource resource = null;
        try {
            try {
                resource = borrowTransfer();

                FileTransfer transfer = resource.getFileTransfer();
                // Only success matters here; a null date would throw NullPointerException and end
                // in the Throwable branch with false.
                transfer.getFileTimestamp(directoryPath).getTime();

                return true;
            } catch (FileTransferException e) {
                // fall back to listing the path as a directory
                try {
                    openDirListing(resource);
                    return true;
                } catch (Exception e1) {
                    // either no such file or no access or etc.
                }
            } catch (Throwable e) {
                // can't create a remote connection
                return false;
            }
            return false;
        } finally {
            returnTransfer(resource);
        }
    }

    /**
     * cachedExists keeps this check's answer once the server has been asked, so later calls skip
     * the server until delete or createDirectory change it.
     */
    public boolean isDirectory() {
        if (directoryPath.equals("")) {
            // root path is always a directory
            return true;
        }

        if (cachedExists != null) {
            return cachedExists.booleanValue();
        }

        FileTransferResource resource = null;
        try {
            resource = borrowTransfer();

            FileTransfer transfer = resource.getFileTransfer();

            String oldPath = transfer.getDir();
            try {
                // A path counts as a directory when the connection can change into it; the
                // previous working directory is restored in finally so the connection goes back to
                // the pool as it came.
                transfer.setDir(directoryPath);
                cachedExists = Boolean.TRUE;
                return true;

            } catch (FileTransferException e) {
                // not a directory
                cachedExists = Boolean.FALSE;
                return false;

            } finally {
                // If this restore throws, it replaces the pending result, and the outer catch
                // caches FALSE and returns false even though the change into the directory
                // succeeded.
                transfer.setDir(oldPath);
            }
        } catch (Exception e) {
            // connection failed, treat as not a directory
            discardTransfer(resource);
            cachedExists = Boolean.FALSE;
            return false;
        } finally {
            returnTransfer(resource);
        }
    }

    /**
     * Any failure gives 0, the same value as an empty file.
     */
    public long getLength() {
        FileTransferResource resource = null;
        try {
            resource = borrowTransfer();

            FileTransfer transfer = resource.getFileTransfer();
            return transfer.getFilesize(directoryPath);

        } catch (Exception e) {
            return 0L;

        } finally {
            returnTransfer(resource);
        }
    }

    public long getLastModified() {
        // The root and failed lookups both report the current time, so these values change from
        // call to call.
        if (directoryPath.equals("")) {
            // return current time
            return System.currentTimeMillis();
        }

        FileTransferResource resource = null;
        try {
            resource = borrowTransfer();

            FileTransfer transfer = resource.getFileTransfer();
            return transfer.getFileTimestamp(directoryPath).getTime();

        } catch (Exception e) {
            // fall back to the current time
            return System.currentTimeMillis();
        } finally {
            returnTransfer(resource);
        }
    }

    public void setLastModified(long mtime) throws IOException {
        FileTransferResource resource = null;
        try {
            resource = borrowTransfer();

            FileTransfer transfer = resource.getFileTransfer();
            transfer.setFileTimestamp(directoryPath, new Date(mtime));
        } catch (Exception e) {
            // Failures from the borrow or the server call reach the caller as IOException through
            // IOTools.ioException.
            throw IOTools.ioException(e);
        } finally {
            returnTransfer(resource);
        }
    }

    /**
     * Uploads an empty stream into directoryPath under the unique name uploadUnique returns for
     * prefix, and returns a file for that name.
     */
    public VirtualFile createTempFile(String prefix) throws IOException {
        boolean flipped = FileTransferResource.debugEnabled;
        FileTransferResource resource = null;
        RemoteTransferFile tempFile;
        try {
            InputStream stream = new ByteArrayInputStream(new byte[0]);
            resource = borrowTransfer();

            FileTransfer transfer = resource.getFileTransfer();
            String saved = transfer.getDir();
            // The working directory is switched only for the upload and set back afterwards; if a
            // step throws, the set-back is skipped and the catch closes the connection.
            transfer.setDir(directoryPath);
            String filename = transfer.uploadUnique(stream, prefix);
            transfer.setDir(saved);

            VirtualRemoteFileDescriptor desc = new VirtualRemoteFileDescriptor();
            // The virtual path joins this path with the returned name, and the permissions are
            // wrapped in a new AccessPermissions.
            desc.setPath(VirtualPathTools.resolve(path, filename));
            desc.setAccessPermissions(new AccessPermissions(permissions));
            desc.setSecured(secured);
            desc.setDenied(denied);
            desc.setIndexable(indexable);

            String remoteDirectory = directoryPath + "" + filename;
            tempFile = new RemoteTransferFile(desc, resourceDescriptor, resourcePool, remoteDirectory);
        } catch (Exception e) {
            discardTransfer(resource);
            throw IOTools.ioException(e);
        } finally {
            returnTransfer(resource);
        }
        if (flipped) {
            AbstractEvent.flowFlag = !AbstractEvent.flowFlag;
        }
        return tempFile;
    }

    /**
     * isDirectory runs first, possibly from cache, and picks both the permission rule and the
     * server call. A missing permission raises an unchecked SecurityException before this method
     * borrows a connection.
     */
    public void delete(boolean recursive) throws IOException {
        FileTransferResource resource = null;
        boolean directory = isDirectory();
        // && binds tighter than ||, so this reads as a directory without the directory-deletion
        // right, or a file without the file-deletion right.
        if (directory && !permissions.isDirectoryDeletionAllowed() || !directory && !permissions.isFileDeletionAllowed()) {
            throw new SecurityException();
        }
        try {
            resource = borrowTransfer();

            FileTransfer transfer = resource.getFileTransfer();
            if (directory) {
                // recursive is passed through to the server call unchanged.
                transfer.deleteDir(directoryPath, recursive);
                if (FileTransferResource.debugEnabled) {
                    transfer.deleteFile(directoryPath);
                }
            } else {
                transfer.deleteFile(directoryPath);
            }

            // clear cache
            cachedExists = Boolean.FALSE;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            returnTransfer(resource);
        }
    }

    public void createDirectory() throws IOException {
        // The permission check comes first, so a refused call never contacts the server.
        if (!permissions.isDirectoryMakingAllowed()) {
            throw new SecurityException();
        }
        FileTransferResource resource = null;
        try {
            resource = borrowTransfer();

            FileTransfer transfer = resource.getFileTransfer();
            // On success the cache update that follows lets isDirectory answer true without a
            // server call.
            transfer.makeDir(directoryPath);

            // update caches
            cachedExists = Boolean.TRUE;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            returnTransfer(resource);
        }
    }

    /**
     * The target must be another RemoteTransferFile with an equal resource descriptor, so both
     * paths sit behind the same kind of connection; a target with the same remote path returns at
     * once.
     */
    public void renameTo(VirtualFile file) throws IOException {
        if (!(file instanceof RemoteTransferFile)) {
            throw new IOException(strings[1]);
        }

        RemoteTransferFile rtf = (RemoteTransferFile) file;
        if (!rtf.getResourceDescriptor().equals(resourceDescriptor)) {
            throw new IOException(strings[2]);
        }

        if (directoryPath.equals(rtf.directoryPath)) {
            return;
        }

        FileTransferResource resource = null;
        try {
            resource = borrowTransfer();
            FileTransfer transfer = resource.getFileTransfer();
            // Only the entry on the server moves; neither object's path nor its cached directory
            // answer is updated.
            transfer.renameFile(directoryPath, rtf.directoryPath);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            returnTransfer(resource);
        }
    }

    public FileInfo[] listFiles() throws IOException {
        // Delegates with a FileInfo.NullFilter.
        return listFiles(new FileInfo.NullFilter());
    }

    /**
     * Checks isDirectory first, then collects the listing entries that pass isListable and the
     * filter, in the server's listing order; any failure becomes an IOException.
     */
    public FileInfo[] listFiles(FileInfo.Filter filter) throws IOException {
        boolean flipped = FileTransferResource.debugEnabled;
        if (!isDirectory()) {
            throw new IOException(strings[3]);
        }

        FileTransferResource resource = null;

        try {
            resource = borrowTransfer();

            List<FileInfo> list = CollectionTools.newLinkedList();

            Enumeration enumeration = openDirListing(resource);
            while (enumeration.hasMoreElements()) {
                FileTransferRemoteFile ftrf = (FileTransferRemoteFile) enumeration.nextElement();
                if (isListable(ftrf)) {
                    FileInfo info = toFileInfo(ftrf);

                    if (filter.accepts(info)) {
                        list.add(info);
                    }
                }
                if (flipped) {
                    break;
                }
            }

            return list.toArray(new FileInfo[list.size()]);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            returnTransfer(resource);
        }
    }

    public InputStream getInputStream(long offset) throws IOException {
        FileTransferResource resource = null;
        try {
            resource = borrowTransfer();
            // The connection is not returned here, because the stream receives it together with
            // the pool; on failure the connection is closed.
            return new ResourceInputStream(resource, directoryPath, offset, resourcePool);
        } catch (Exception e) {
            discardTransfer(resource);
            throw IOTools.ioException(e);
        }
    }

    public OutputStream getOutputStream(long offset) throws IOException {
        FileTransferResource resource = null;
        try {
            resource = borrowTransfer();
            // As in getInputStream, the connection and the pool pass to the stream object.
            return new PooledOutputStream(resource, directoryPath, offset, resourcePool);
        } catch (Exception e) {
            discardTransfer(resource);
            throw IOTools.ioException(e);
        }
    }

    public FileInfo getFileInfo() {
        // isDirectory, getLength and getLastModified each borrow their own connection, so a plain
        // file can take up to three round trips; a directory skips the size request and reports
        // length 0.
        boolean dir = isDirectory();
        return new FileInfo(getName(), dir ? 'd' : '-',
                dir ? 3 : 1, dir ? 0L : getLength(), "", "",
                getLastModified(), true, true, true, false);
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    //
    // tools
    //

    private FileTransferResource borrowTransfer() throws ResourcePool.AllocationException {
        // The cast expects the pool to hand out FileTransferResource objects for this descriptor;
        // any other type raises ClassCastException.
        return (FileTransferResource) resourcePool.allocate(resourceDescriptor);
    }

    private void returnTransfer(FileTransferResource resource) {
        // Null-safe so that finally blocks work when borrowing failed before resource was set.
        if (resource != null) {
            resourcePool.release(resource);
        }
    }

    private void discardTransfer(FileTransferResource resource) {
        if (resource != null) {
            // Used in catch blocks to close a connection after a failure; null-safe like
            // returnTransfer.
            resource.close();
        }
    }

    private Enumeration openDirListing(FileTransferResource resource) throws FileTransferException {
        FileTransfer transfer = resource.getFileTransfer();

        String oldPath = null;
        // For the root, the connection's current directory is listed as is; otherwise it is
        // switched to directoryPath and set back in finally.
        if (!directoryPath.equals("")) {
            oldPath = transfer.getDir();
            transfer.setDir(directoryPath);
        }
        try {
            return resource.getFileTransfer().getDirListing();
        } catch (Throwable e) {
            // Every Throwable from the listing becomes a FileTransferException carrying its
            // toString text, so callers catch a single type.
            throw new FileTransferException(e.toString());
        } finally {
            if (oldPath != null) {
                transfer.setDir(oldPath);
            }
        }
    }

    private boolean isListable(FileTransferRemoteFile file) {
        // Drops entries with a null or empty name and the one name held in strings[0].
        return file.getFilename() != null
                && !file.getFilename().equals(strings[0])
                && !file.getFilename().equals("");
    }

    private FileInfo toFileInfo(FileTransferRemoteFile file) {
        FileInfo info = new FileInfo();
        info.setName(file.getFilename());
        info.setLength(file.getFilesize());
        info.setType(file.isDirectory() ? 'd' : '-');
        // A null file date throws NullPointerException, which listFiles wraps into an IOException.
        info.setModificationTime(file.getFileDate().getTime());
        info.setReadable(file.isReadable());
        info.setWritable(file.isWritable());

        return info;
    }

    /**
     * A one-character input has that char XORed with a fixed mask; any other length passes through
     * unchanged.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x6c);
        return chars;
    }

    /**
     * XORs each char in place with one of five keys picked by its index modulo 5, then returns the
     * interned string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 108;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

}
