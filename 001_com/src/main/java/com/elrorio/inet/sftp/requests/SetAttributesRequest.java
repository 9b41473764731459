package com.elrorio.inet.sftp.requests;

import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.Assert;

/**
 * Sets the permissions of a remote path (SSH_FXP_SETSTAT).
 */
public class SetAttributesRequest {

    protected String path;
    protected Integer permissions;

    public void setPath(String path) {
        Assert.notNull(path);
        this.path = path;
    }

    public void setPermissions(int permissions) {
        this.permissions = Integer.valueOf(permissions);
    }

    /**
     * Returns new, empty attributes of the protocol version's kind.
     */
    protected SftpFileAttributes createAttributes() {
        return new SftpFileAttributes();
    }

    public void execute(SftpClient client) throws SftpException {
        Assert.notNull(path);
        SftpFileAttributes attributes = createAttributes();
        if (permissions != null) {
            attributes.setPermissions(new JFilePermissions(permissions.intValue()));
        }
        client.setStat(path, attributes);
    }
}
