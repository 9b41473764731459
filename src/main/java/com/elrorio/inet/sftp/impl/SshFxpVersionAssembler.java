/*
 * Writes and reads the body of SFTP message type 2, carrying only the version number as an SSH
 * uint32 in each direction.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class SshFxpVersionAssembler implements SshFxpAssembler {

    public int getMessageType() {
        return 2;
    }

    public Class[] getMessageClasses() {
        return new Class[]{SshFxpVersion.class};
    }

    public void store(SshFxp message, OutputStream out) throws IOException {
        SshFxpVersion version = (SshFxpVersion) message;

        // Only the version is written; entries in the message's extensions map do not reach the
        // stream.
        SshUint32.writeValue(version.getVersion(), out);
    }

    public SshFxp restore(ConnectionContext session, InputStream in) throws IOException {
        int version = (int) SshUint32.readValue(in);

        // A restored message therefore always has an empty extensions map.
        return new SshFxpVersion(session, version, new HashMap());
    }
}
