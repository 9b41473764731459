/*
 * Serialises the channel open failure body under type 92 into and out of SshMsgChannelOpenFailure.
 * The channel number and reason code are written through SshUint32, then the message and tag
 * through SshString. They are read back in the same order.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ConnectionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgChannelOpenFailureAssembler implements SshMsgAssembler {

    // Implementation ---------------------------------------------------------------

    public int getMessageType() {
        return 92;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgChannelOpenFailure.class };
    }

    public void storeMessage(SshMsg msg, OutputStream outputStream) throws IOException {
        SshMsgChannelOpenFailure failureMessage = (SshMsgChannelOpenFailure) msg;

        // The order is channel, reason, message, tag. Each pair shares an encoding, so
        // restoreMessage can only keep them apart by position.
        SshUint32.writeValue(failureMessage.getChannelNo(), outputStream);
        SshUint32.writeValue(failureMessage.getReasonCode(), outputStream);
        SshString.writeValue(failureMessage.getMessage(), outputStream);
        SshString.writeValue(failureMessage.getTag(), outputStream);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream inputStream) throws IOException {
        long channelNo = SshUint32.readValue(inputStream);
        long reasonCode = SshUint32.readValue(inputStream);
        // Both strings are kept as raw byte arrays, and no character decoding happens here.
        byte[] message = SshString.readValue(inputStream);
        byte[] tag = SshString.readValue(inputStream);

        return new SshMsgChannelOpenFailure(context, channelNo, reasonCode, message, tag);
    }

}
