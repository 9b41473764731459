package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.v2.packets.PacketDispatcher2;

import java.io.IOException;

/**
 * Handles the SFTP version 3 request packets: those of version 2, SSH_FXP_READLINK and SSH_FXP_SYMLINK.
 */
public interface PacketDispatcher3 extends PacketDispatcher2 {

    /**
     * SshFxpReadlink and SshFxpSymlink cast their dispatcher to this interface in accept(), so any
     * dispatcher they reach must implement it.
     */
    SftpPacket onSshFxpReadlink(SshFxpReadlink packet) throws IOException;

    SftpPacket onSshFxpSymlink(SshFxpSymlink packet) throws IOException;
}
