package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * SSH_FXP_ATTRS with the attributes of SFTP version 4.
 */
public class SshFxpAttrs2 extends SshFxpAttrs {

    /**
     * Reads a uint32 request id, then version 4 attributes decoded with the given charset. The id
     * is set after construction because the constructor takes only the attributes.
     */
    public static SftpPacket readFrom(InputStream stream, String charset) throws IOException {
        long id = SshUint32.readLongFrom(stream);
        SftpPacket packet = new SshFxpAttrs2(SftpFileAttributes2.readFrom(stream, charset));
        packet.setId(id);
        return packet;
    }

    public SshFxpAttrs2(SftpFileAttributes2 attrs) {
        super(attrs);
    }
}
