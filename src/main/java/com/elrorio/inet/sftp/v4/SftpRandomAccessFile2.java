/*
 * Opens a version-4 SFTP file for random access and marks it as a regular file in the open
 * request. The public constructor first runs openRegularFile, which builds attributes typed
 * REGULAR and asks the file's SftpClient4 to open the path with the given flags and ACL mask. It
 * then hands the returned handle and the client to the superclass and records the file.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.SftpRandomAccessFile;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.util.Assert;

public class SftpRandomAccessFile2 extends SftpRandomAccessFile {

    private static byte [] openRegularFile(SftpFile file,
                                           JFileOpenFlags flags,
                                           JAcl.Mask acl)
        throws SftpException {

        Assert.notNull(file);
        Assert.notNull(flags);
        Assert.notNull(acl);

        SftpFileAttributes2 attrs = new SftpFileAttributes2();
        attrs.setType(JFileType.REGULAR);

        // The file must belong to an SftpClient4 or a subclass of it; any other file system throws
        // ClassCastException.
        SftpClient4 fs = (SftpClient4)file.getFileSystem();

        return fs.open(file.getPath(),  flags, acl, attrs);
    }

    public SftpRandomAccessFile2(SftpFile file,
                                 JFileOpenFlags flags,
                                 JAcl.Mask acl)
        throws SftpException {

        // The open runs as a static call inside this() because the constructor call must come
        // first, so the handle exists before any instance state does.
        this(openRegularFile(file, flags, acl), (SftpClient)file.getFileSystem());

        this.file = file;
    }

    /**
     * Wraps a handle that is already open and does not assign the file field.
     */
    protected SftpRandomAccessFile2(byte[] handle, SftpClient session) {
        super(handle, session);
    }
}
