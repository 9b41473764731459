/*
 * Converts the channel failure message body under type 100. The body is only the channel number
 * through SshUint32, and restoreMessage reads it back into SshMsgChannelFailure.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ConnectionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgChannelFailureAssembler implements SshMsgAssembler {

    // Implementation ---------------------------------------------------------------

    public int getMessageType() {
        // Type code that pairs this assembler with SshMsgChannelFailure.
        return 100;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgChannelFailure.class };
    }

    public void storeMessage(SshMsg msg, OutputStream outputStream) throws IOException {
        // Any other message class fails this cast with ClassCastException.
        SshMsgChannelFailure failureMessage = (SshMsgChannelFailure) msg;

        SshUint32.writeValue(failureMessage.getChannelNo(), outputStream);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream inputStream) throws IOException {
        // Reads the sole field storeMessage writes.
        long channelNo = SshUint32.readValue(inputStream);

        return new SshMsgChannelFailure(context, channelNo);
    }

}
