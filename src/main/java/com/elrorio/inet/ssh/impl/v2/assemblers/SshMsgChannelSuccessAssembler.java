/*
 * Writes and reads the channel-success message (type 99), whose whole body is the channel number
 * as an unsigned 32-bit value.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgChannelSuccessAssembler
    implements SshMsgAssembler
{

    public SshMsgChannelSuccessAssembler()
    {
    }

    public int getMessageType()
    {
        return 99;
    }

    public Class[] getMessageClasses()
    {
        return (new Class[] {
            com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelSuccess.class
        });
    }

    public void storeMessage(SshMsg message, OutputStream out)
        throws IOException
    {
        SshUint32.writeValue(((SshMsgChannelSuccess)message).getChannelNo(), out);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream in)
        throws IOException
    {
        // The number is held in a long because an unsigned 32-bit value can exceed int range, for
        // example 4294967295.
        long channelNo = SshUint32.readValue(in);
        return new SshMsgChannelSuccess(context, channelNo);
    }
}
