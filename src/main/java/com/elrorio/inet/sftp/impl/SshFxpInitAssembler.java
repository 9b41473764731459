/*
 * Writes and reads the body of SFTP message type 1. store emits only the version as an SSH uint32,
 * and restore reads that value back into a new SshFxpInit bound to the given session.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpInitAssembler implements SshFxpAssembler {

    public int getMessageType() {
        return 1;
    }

    public Class[] getMessageClasses() {
        return new Class[]{SshFxpInit.class};
    }

    public void store(SshFxp message, OutputStream out) throws IOException {
        SshFxpInit init = (SshFxpInit) message;

        SshUint32.writeValue(init.getVersion(), out);
    }

    public SshFxp restore(ConnectionContext session, InputStream in) throws IOException {
        // The value read is narrowed to int by this cast.
        int version = (int) SshUint32.readValue(in);

        return new SshFxpInit(session, version);
    }
}
