package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.v3.SftpFile3;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.util.Assert;

/**
 * A remote file of an SFTP version 4 session, whose attributes carry the type, the owner and group names and the
 * creation time.
 */
public class SftpFile4 extends SftpFile3 {

    public SftpFile4(String path, SftpClient4 client) {
        super(path, client);
    }

    public SftpFile4(SftpFile4 parent, String path, SftpClient4 client) {
        super(parent, path, client);
    }

    protected SftpFile4(SftpFile4 parent, String path, SftpFileAttributes2 attr, SftpClient4 client) {
        super(parent, path, attr, client);
    }

    /**
     * The attributes are initialized first, then cast. The cast holds only while attrs is an
     * SftpFileAttributes2, which SftpClient4.getFile checks for files built with attributes.
     */
    private SftpFileAttributes2 attrs2() throws SftpException {
        ensureAttributesInit();
        return (SftpFileAttributes2) attrs;
    }

    public JFileType getType() throws SftpException {
        return attrs2().getType();
    }

    public String getOwner() throws SftpException {
        return attrs2().getOwner();
    }

    /**
     * Updates the cached attributes, then calls setAttributes(). Setting the owner also marks
     * owner and group present, so the current group is written as well.
     */
    public void setOwner(String owner) throws SftpException {
        Assert.notNull(owner);
        attrs2().setOwner(owner);
        setAttributes();
    }

    public String getGroup() throws SftpException {
        return attrs2().getGroup();
    }

    /**
     * Like setOwner: owner and group share one flag, so the current owner is written along with
     * the new group.
     */
    public void setGroup(String group) throws SftpException {
        Assert.notNull(group);
        attrs2().setGroup(group);
        setAttributes();
    }

    public long getCreationTime() throws SftpException {
        return attrs2().getCreateTime();
    }

    /**
     * Returns silently if the path already exists, whatever its type. Otherwise the directory is
     * created with fresh version 4 attributes: no flags set and type UNKNOWN.
     */
    public void createNewDirectory() throws SftpException {
        if (exists()) {
            return;
        }
        client.mkdir(path, new SftpFileAttributes2());
        initAbsolutePath();
    }

    public JRandomAccessFile getRandomAccessFile(JFileOpenFlags flags, JAcl.Mask accessMode) throws SftpException {
        Assert.notNull(flags);
        Assert.notNull(accessMode);
        return new SftpRandomAccessFile2(this, flags, accessMode);
    }
}
