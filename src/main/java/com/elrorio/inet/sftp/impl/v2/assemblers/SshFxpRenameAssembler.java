/*
 * Converts the SFTP rename request between SshFxpRename objects and the bytes that follow the
 * message type on the wire: a uint32 request id, then the old path and the new path as SSH
 * strings. store and restore must keep this field order in step.
 */
package com.elrorio.inet.sftp.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v2.messages.SshFxpRename;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRenameAssembler
    implements SshFxpAssembler {

    public SshFxpRenameAssembler() {
    }

    public int getMessageType() {
        // 18 is SSH_FXP_RENAME in the SFTP protocol.
        return 18;
    }

    public Class[] getMessageClasses() {
        return (new Class[] {
            com.elrorio.inet.sftp.impl.v2.messages.SshFxpRename.class
        });
    }

    public void store(SshFxp message, OutputStream out)
        throws IOException {
        SshFxpRename fxpRename = (SshFxpRename)message;
        SshUint32.writeValue(fxpRename.getId(), out);
        SshString.writeValue(fxpRename.getOldpath(), out);
        SshString.writeValue(fxpRename.getNewpath(), out);
    }

    public SshFxp restore(ConnectionContext state, InputStream in)
        throws IOException {
        // Read into a long because a uint32 can exceed int range, e.g. 4294967295.
        long id = SshUint32.readValue(in);
        byte oldpath[] = SshString.readValue(in);
        byte newpath[] = SshString.readValue(in);
        return new SshFxpRename(state, id, oldpath, newpath);
    }
}
