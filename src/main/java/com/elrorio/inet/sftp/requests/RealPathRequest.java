package com.elrorio.inet.sftp.requests;

import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpExceptionFactory;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpRealpath;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.util.Assert;

/**
 * Asks the server for the canonical absolute form of a path (SSH_FXP_REALPATH).
 */
public class RealPathRequest {

    protected String path;
    protected SftpName name;

    public void setPath(String path) {
        Assert.notNull(path);
        this.path = path;
    }

    /**
     * A status reply becomes its matching exception. Any other reply that is not a name, or a name
     * reply with no entries, is reported as unexpected.
     */
    public void execute(SftpClient client) throws SftpException {
        Assert.notNull(path);
        SftpPacket response = client.sendRequest(new SshFxpRealpath(path));
        if (response instanceof SshFxpStatus) {
            throw SftpExceptionFactory.getException((SshFxpStatus) response, path);
        }
        if (!(response instanceof SshFxpName) || ((SshFxpName) response).getNames().length == 0) {
            throw new SftpException("Unexpected answer to realpath of " + path + ": " + response);
        }
        // Only the first name is kept.
        name = ((SshFxpName) response).getNames()[0];
    }

    /**
     * Returns the real path, decoded with the server's charset.
     */
    public String getRealPath(String charset) {
        // execute must have succeeded first.
        Assert.notNull(name);
        return name.getFileName(charset);
    }
}
