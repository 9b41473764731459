package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpSetstat;

/**
 * SSH_FXP_SETSTAT with the attributes of SFTP version 4.
 */
public class SshFxpSetstat2 extends SshFxpSetstat {

    /**
     * Taking SftpFileAttributes2 means only version 4 attributes can be set on the path.
     */
    public SshFxpSetstat2(String path, SftpFileAttributes2 attrs) {
        super(path, attrs);
    }
}
