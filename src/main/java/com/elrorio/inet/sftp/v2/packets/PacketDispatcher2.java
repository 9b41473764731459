package com.elrorio.inet.sftp.v2.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.PacketDispatcher;

import java.io.IOException;

/**
 * Handles the SFTP version 2 request packets: those of version 1 and SSH_FXP_RENAME.
 */
public interface PacketDispatcher2 extends PacketDispatcher {

    /**
     * Called by SshFxpRename.accept. Any dispatcher handed to that packet must implement this
     * interface.
     */
    SftpPacket onSshFxpRename(SshFxpRename packet) throws IOException;
}
