package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpFstat;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_FXP_FSTAT of SFTP version 4: the handle, then the flags of the attributes wanted.
 */
public class SshFxpFstat2 extends SshFxpFstat {

    private final AttributePresenceFlags2 flags;

    /**
     * A null flags is accepted here but makes writeTo throw a NullPointerException.
     */
    public SshFxpFstat2(byte[] handle, AttributePresenceFlags2 flags) {
        super(handle);
        this.flags = flags;
    }

    public AttributePresenceFlags2 getFlags() {
        return flags;
    }

    public void writeTo(OutputStream stream, String encoding) throws IOException {
        super.writeTo(stream, encoding);
        // The flags are written after everything the base class writes, so on the wire they always
        // follow the handle.
        flags.writeTo(stream);
    }
}
