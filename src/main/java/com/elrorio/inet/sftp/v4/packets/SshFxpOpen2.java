package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.packets.SshFxpOpen;

/**
 * SSH_FXP_OPEN with the attributes of SFTP version 4.
 */
public class SshFxpOpen2 extends SshFxpOpen {

    /**
     * Taking SftpFileAttributes2 means the file can only be opened or created with version 4
     * attributes.
     */
    public SshFxpOpen2(String fileName, JFileOpenFlags flags, JAcl.Mask accessType, SftpFileAttributes2 attrs) {
        super(fileName, flags, accessType, attrs);
    }
}
