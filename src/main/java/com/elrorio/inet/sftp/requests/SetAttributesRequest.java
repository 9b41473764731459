package com.elrorio.inet.sftp.requests;

import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.Assert;

/**
 * Sets the permissions or the modification time of a remote path (SSH_FXP_SETSTAT).
 */
public class SetAttributesRequest {

    protected String path;
    /**
     * Null means the value is left out of the request. There is no setter to clear it once set.
     */
    protected Integer permissions;
    protected Long modificationTime;

    public void setPath(String path) {
        Assert.notNull(path);
        this.path = path;
    }

    public void setPermissions(int permissions) {
        this.permissions = Integer.valueOf(permissions);
    }

    /**
     * Sets the modification time, in seconds since the epoch; the access time, which SFTP 3 sends with it, is set
     * to the same.
     */
    public void setModificationTime(long seconds) {
        this.modificationTime = Long.valueOf(seconds);
    }

    /**
     * Returns new, empty attributes of the protocol version's kind.
     */
    protected SftpFileAttributes createAttributes() {
        return new SftpFileAttributes();
    }

    public void execute(SftpClient client) throws SftpException {
        Assert.notNull(path);
        // Built fresh on each run, from the values currently set.
        SftpFileAttributes attributes = createAttributes();
        if (permissions != null) {
            attributes.setPermissions(new JFilePermissions(permissions.intValue()));
        }
        if (modificationTime != null) {
            // Access time and modification time both get the same value.
            attributes.setAtime(modificationTime.longValue());
            attributes.setMtime(modificationTime.longValue());
        }
        client.setStat(path, attributes);
    }
}
