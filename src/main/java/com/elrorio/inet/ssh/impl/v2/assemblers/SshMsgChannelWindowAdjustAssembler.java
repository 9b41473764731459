/*
 * Writes and reads the channel window-adjust message (type 93), whose body is two unsigned 32-bit
 * values: the channel number, then a byte count.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgChannelWindowAdjustAssembler
    implements SshMsgAssembler
{

    public SshMsgChannelWindowAdjustAssembler()
    {
    }

    public int getMessageType()
    {
        return 93;
    }

    public Class[] getMessageClasses()
    {
        return (new Class[] {
            com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelWindowAdjust.class
        });
    }

    public void storeMessage(SshMsg message, OutputStream out)
        throws IOException
    {
        SshMsgChannelWindowAdjust impl = (SshMsgChannelWindowAdjust)message;
        SshUint32.writeValue(impl.getChannelNo(), out);
        // The write order must match the read order in restoreMessage: channel number first, then
        // bytes.
        SshUint32.writeValue(impl.getBytes(), out);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream in)
        throws IOException
    {
        long id = SshUint32.readValue(in);
        // Both values arrive as longs, so counts up to 4294967295 fit without going negative.
        long bytes = SshUint32.readValue(in);
        return new SshMsgChannelWindowAdjust(context, id, bytes);
    }
}
