/*
 * Writes and reads the ignore message (type 2). Writing emits its data as one SSH string. Reading
 * consumes nothing and returns an ignore message with empty data.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgIgnoreAssembler
    implements SshMsgAssembler
{

    public SshMsgIgnoreAssembler()
    {
    }

    public int getMessageType()
    {
        return 2;
    }

    public Class[] getMessageClasses()
    {
        return (new Class[] {
            com.elrorio.inet.ssh.impl.v2.messages.SshMsgIgnore.class
        });
    }

    public void storeMessage(SshMsg message, OutputStream out)
        throws IOException
    {
        SshMsgIgnore impl = (SshMsgIgnore)message;
        // The payload goes out as a length-prefixed SSH string, so a zero-length array still
        // writes a four-byte length.
        SshString.writeValue(impl.getData(), out);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream in)
        throws IOException
    {
        // Nothing is read from in, and every restored message shares the same zero-length array.
        return new SshMsgIgnore(context, EMPTY_DATA);
    }

    /**
     * A single shared empty array, so restoring does not allocate a new one each time.
     */
    private static final byte EMPTY_DATA[] = new byte[0];

}
