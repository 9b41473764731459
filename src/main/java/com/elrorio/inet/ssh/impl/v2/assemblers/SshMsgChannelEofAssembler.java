/*
 * Handles the channel EOF message body under type 96. The body is only the channel number, written
 * and read through SshUint32. storeMessage and restoreMessage are exact mirrors of each other.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ConnectionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgChannelEofAssembler implements SshMsgAssembler {

    // Implementation ---------------------------------------------------------------

    public int getMessageType() {
        // Type code that pairs this assembler with SshMsgChannelEof.
        return 96;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgChannelEof.class };
    }

    public void storeMessage(SshMsg msg, OutputStream outputStream) throws IOException {
        // Any other message class fails this cast with ClassCastException.
        SshMsgChannelEof eofMessage = (SshMsgChannelEof) msg;

        SshUint32.writeValue(eofMessage.getChannelNo(), outputStream);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream inputStream) throws IOException {
        // The single field read here is the only one storeMessage writes.
        long channelNo = SshUint32.readValue(inputStream);

        return new SshMsgChannelEof(context, channelNo);
    }

}
