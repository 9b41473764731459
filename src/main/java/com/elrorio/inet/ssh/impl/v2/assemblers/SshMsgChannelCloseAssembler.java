/*
 * Converts the channel close message to and from its body bytes, under message type 97 and class
 * SshMsgChannelClose. The body is just the channel number, written and read through SshUint32, so
 * store and restore mirror each other field for field.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ConnectionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgChannelCloseAssembler implements SshMsgAssembler {

    // Implementation ---------------------------------------------------------------

    public int getMessageType() {
        // Type code that pairs this assembler with SshMsgChannelClose.
        return 97;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgChannelClose.class };
    }

    /**
     * Passing any other message type fails this cast with ClassCastException.
     */
    public void storeMessage(SshMsg msg, OutputStream outputStream) throws IOException {
        SshMsgChannelClose closeMessage = (SshMsgChannelClose) msg;

        SshUint32.writeValue(closeMessage.getChannelNo(), outputStream);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream inputStream) throws IOException {
        // Reads exactly the one field storeMessage writes, so the stream ends up past the body.
        long channelNo = SshUint32.readValue(inputStream);

        return new SshMsgChannelClose(context, channelNo);
    }

}
