/*
 * Writes and reads the Diffie-Hellman key-exchange reply message (type 31). Its three fields, in
 * order, are the server host key as an SSH string, the value f as an mpint, and the signature.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexdhReply;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgKexdhReplyAssembler
    implements SshMsgAssembler
{

    public SshMsgKexdhReplyAssembler()
    {
    }

    public int getMessageType()
    {
        return 31;
    }

    public Class[] getMessageClasses()
    {
        return (new Class[] {
            com.elrorio.inet.ssh.impl.v2.messages.SshMsgKexdhReply.class
        });
    }

    public void storeMessage(SshMsg message, OutputStream out)
        throws IOException
    {
        SshMsgKexdhReply impl = (SshMsgKexdhReply)message;
        // The host key, f and signature go out in this order; restoreMessage reads them back in
        // the same sequence.
        SshString.writeValue(impl.getServerHostKey(), out);
        SshMpint.writeValue(impl.getF(), out);
        SshString.writeValue(impl.getSignature(), out);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream in)
        throws IOException
    {
        // All three fields stay as byte arrays; they are not parsed or checked here and are passed
        // directly to the message constructor.
        byte serverHostKey[] = SshString.readValue(in);
        byte f[] = SshMpint.readValue(in);
        byte signature[] = SshMpint.readValue(in);
        return new SshMsgKexdhReply(context, serverHostKey, f, signature);
    }
}
