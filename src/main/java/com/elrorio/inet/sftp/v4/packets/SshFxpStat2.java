package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpStat;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_FXP_STAT of SFTP version 4: the path, then the flags of the attributes wanted.
 */
public class SshFxpStat2 extends SshFxpStat {

    private final AttributePresenceFlags2 flags;

    /**
     * A null flags is accepted here but makes writeTo throw a NullPointerException.
     */
    public SshFxpStat2(String path, AttributePresenceFlags2 flags) {
        super(path);
        this.flags = flags;
    }

    public AttributePresenceFlags2 getFlags() {
        return flags;
    }

    public void writeTo(OutputStream stream, String encoding) throws IOException {
        super.writeTo(stream, encoding);
        // The flags are written after everything the base class writes, so on the wire they always
        // follow the path.
        flags.writeTo(stream);
    }
}
