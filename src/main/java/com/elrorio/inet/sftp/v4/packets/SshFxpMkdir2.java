package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpMkdir;

/**
 * SSH_FXP_MKDIR with the attributes of SFTP version 4.
 */
public class SshFxpMkdir2 extends SshFxpMkdir {

    /**
     * Taking SftpFileAttributes2 means the new directory can only get version 4 attributes.
     */
    public SshFxpMkdir2(String path, SftpFileAttributes2 attrs) {
        super(path, attrs);
    }
}
