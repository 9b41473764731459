/*
 * Writes and reads the disconnect message (type 1), whose body is an unsigned 32-bit reason code
 * followed by two SSH strings, a description and a tag.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgDisconnectAssembler
    implements SshMsgAssembler
{

    public SshMsgDisconnectAssembler()
    {
    }

    public int getMessageType()
    {
        return 1;
    }

    public Class[] getMessageClasses()
    {
        return (new Class[] {
            com.elrorio.inet.ssh.impl.v2.messages.SshMsgDisconnect.class
        });
    }

    public void storeMessage(SshMsg message, OutputStream out)
        throws IOException
    {
        SshMsgDisconnect impl = (SshMsgDisconnect)message;
        // The reason code comes first, then the description, then the tag, the same order that
        // restoreMessage reads.
        SshUint32.writeValue(impl.getReasonCode(), out);
        SshString.writeValue(impl.getDescription(), out);
        SshString.writeValue(impl.getTag(), out);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream in)
        throws IOException
    {
        long reasonCode = SshUint32.readValue(in);
        byte description[] = SshString.readValue(in);
        byte tag[] = SshString.readValue(in);
        // The long is narrowed to int, which keeps the low 32 bits; for example 4294967295 becomes
        // -1, while codes up to 2147483647 are unchanged.
        return new SshMsgDisconnect(context, (int)reasonCode, description, tag);
    }
}
