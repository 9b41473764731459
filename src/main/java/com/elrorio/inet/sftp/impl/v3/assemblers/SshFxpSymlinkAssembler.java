/*
 * Converts a two-path SFTP request to and from SshFxpSymlink. The layout is the id as a uint32,
 * then the link path, then the target path, each as an SSH string. Both paths have the same wire
 * type, so if store and restore disagree on their order, the two paths are silently swapped rather
 * than causing an error.
 */
package com.elrorio.inet.sftp.impl.v3.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpSymlink;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSymlinkAssembler implements SshFxpAssembler {

    public int getMessageType() {
        return 20;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshFxpSymlink.class };
    }

    public void store(SshFxp message, OutputStream os) throws IOException {
        // An unchecked cast, so any other message type fails here with ClassCastException.
        SshFxpSymlink msg = (SshFxpSymlink) message;
        SshUint32.writeValue(msg.getId(), os);
        SshString.writeValue(msg.getLinkpath(), os);
        SshString.writeValue(msg.getTargetpath(), os);
    }

    public SshFxp restore(ConnectionContext context, InputStream is) throws IOException {
        long id  = SshUint32.readValue(is);
        // The link path is read before the target path, matching the write order in store.
        byte[] linkpath = SshString.readValue(is);
        byte[] targetpath = SshString.readValue(is);

        return new SshFxpSymlink(context, id, linkpath, targetpath);
    }
}
