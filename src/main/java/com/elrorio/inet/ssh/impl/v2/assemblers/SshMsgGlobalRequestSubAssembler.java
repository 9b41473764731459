/*
 * Contract for the per-name handlers behind the global-request assembler. They supply a name for
 * wire lookup and their message classes, and they read and write only the bytes after the shared
 * header.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SshMsgGlobalRequestSubAssembler
{

    public abstract String getName();

    public abstract Class[] getMessageClasses();

    public abstract void storeMessage(SshMsg sshmsg, OutputStream outputstream)
        throws IOException;

    public abstract SshMsg restoreMessage(ConnectionContext connectioncontext, byte abyte0[], boolean flag, InputStream inputstream)
        throws IOException;
}
