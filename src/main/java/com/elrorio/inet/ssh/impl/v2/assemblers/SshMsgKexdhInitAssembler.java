/*
 * Writes and reads the Diffie-Hellman key-exchange init message (type 30), whose only field is the
 * value e, carried as an SSH mpint.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexdhInit;
import com.elrorio.inet.ssh.types.SshMpint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgKexdhInitAssembler
    implements SshMsgAssembler
{

    public SshMsgKexdhInitAssembler()
    {
    }

    public int getMessageType()
    {
        return 30;
    }

    public Class[] getMessageClasses()
    {
        return (new Class[] {
            com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexdhInit.class
        });
    }

    public void storeMessage(SshMsg message, OutputStream out)
        throws IOException
    {
        SshMsgKexdhInit impl = (SshMsgKexdhInit)message;
        // e is kept as a raw byte array, and SshMpint does the length-prefixed encoding on write.
        SshMpint.writeValue(impl.getE(), out);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream in)
        throws IOException
    {
        // The bytes come back exactly as SshMpint reads them and are handed to the message without
        // conversion to a number.
        byte e[] = SshMpint.readValue(in);
        return new SshMsgKexdhInit(context, e);
    }
}
