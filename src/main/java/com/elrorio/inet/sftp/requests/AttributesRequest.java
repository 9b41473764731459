package com.elrorio.inet.sftp.requests;

import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.Assert;

import java.util.Date;

/**
 * Reads the attributes of a remote path (SSH_FXP_STAT); each answer is <code>null</code> when the server did not send
 * that attribute.
 */
public class AttributesRequest {

    protected String path;
    protected SftpFileAttributes attributes;

    public void setPath(String path) {
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Replaces any earlier result. Until this has run, attributes is null and every getter below
     * throws NullPointerException.
     */
    public void execute(SftpClient client) throws SftpException {
        Assert.notNull(path);
        attributes = client.stat(path);
    }

    public SftpFileAttributes getAttributes() {
        return attributes;
    }

    /**
     * Returns the type of the file, or <code>null</code> when unknown.
     */
    protected JFileType getType() {
        // The type comes from the permission bits, and only when the server sent permissions.
        JFilePermissions permissions = attributes.getFlags().isPermissionsPresent() ? attributes.getPermissions() : null;
        return permissions == null ? null : permissions.getType();
    }

    public Boolean isDirectory() {
        JFileType type = getType();
        // Gives FALSE for any known type that is not a directory, and null when the type is
        // unknown.
        return type == null ? null : Boolean.valueOf(type == JFileType.DIRECTORY);
    }

    public Integer getPermissions() {
        JFilePermissions permissions = attributes.getFlags().isPermissionsPresent() ? attributes.getPermissions() : null;
        return permissions == null ? null : Integer.valueOf(permissions.intValue());
    }

    public Date getModificationDate() {
        // mtime is in seconds, so 1700000000 becomes 1700000000000 ms. The 1000L keeps the product
        // in long.
        return attributes.getFlags().isAcModTimePresent() ? new Date(attributes.getMtime() * 1000L) : null;
    }

    public Long getSize() {
        return attributes.getFlags().isSizePresent() ? Long.valueOf(attributes.getSize()) : null;
    }
}
