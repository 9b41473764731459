package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpFsetstat;

/**
 * SSH_FXP_FSETSTAT with the attributes of SFTP version 4.
 */
public class SshFxpFsetstat2 extends SshFxpFsetstat {

    /**
     * Taking SftpFileAttributes2 means only version 4 attributes can be sent with this request.
     */
    public SshFxpFsetstat2(byte[] handle, SftpFileAttributes2 attrs) {
        super(handle, attrs);
    }
}
