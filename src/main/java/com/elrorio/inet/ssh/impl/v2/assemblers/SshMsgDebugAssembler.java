/*
 * Writes and reads the debug message (type 4), whose body is a boolean always-display flag
 * followed by two SSH strings, the message text and a tag.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgDebug;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgDebugAssembler
    implements SshMsgAssembler
{

    public SshMsgDebugAssembler()
    {
    }

    public int getMessageType()
    {
        return 4;
    }

    public Class[] getMessageClasses()
    {
        return (new Class[] {
            com.elrorio.inet.ssh.impl.v2.messages.SshMsgDebug.class
        });
    }

    public void storeMessage(SshMsg message, OutputStream out)
        throws IOException
    {
        SshMsgDebug impl = (SshMsgDebug)message;
        // The flag, text and tag are written in the same order restoreMessage reads them; any
        // change must be made in both methods.
        SshBoolean.writeValue(impl.isAlwaysDisplay(), out);
        SshString.writeValue(impl.getMessage(), out);
        SshString.writeValue(impl.getTag(), out);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream in)
        throws IOException
    {
        boolean alwaysDisplay = SshBoolean.readValue(in);
        // The text and tag stay as raw bytes; no character decoding happens here.
        byte msg[] = SshString.readValue(in);
        byte tag[] = SshString.readValue(in);
        return new SshMsgDebug(context, alwaysDisplay, msg, tag);
    }
}
