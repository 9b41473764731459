/*
 * Encodes and decodes the channel open confirmation body under type 91. The body is four SshUint32
 * fields (recipient channel, sender channel, initial window size, maximum packet size) followed by
 * raw trailing bytes. The trailing data carries no length prefix, so storeMessage writes it last
 * and restoreMessage takes whatever the stream has left.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgChannelOpenConfirmationAssembler implements SshMsgAssembler {

    // Implementation ---------------------------------------------------------------

    public int getMessageType() {
        return 91;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgChannelOpenConfirmation.class };
    }

    public void storeMessage(SshMsg msg, OutputStream outputStream) throws IOException {
        SshMsgChannelOpenConfirmation openMessage = (SshMsgChannelOpenConfirmation) msg;

        // All four numbers share one encoding. Swapping two writes here, or two reads below, would
        // exchange their values without any error.
        SshUint32.writeValue(openMessage.getRecipientChannel(), outputStream);
        SshUint32.writeValue(openMessage.getSenderChannel(), outputStream);
        SshUint32.writeValue(openMessage.getInitialWindowSize(), outputStream);
        SshUint32.writeValue(openMessage.getMaxPacketSize(), outputStream);
        // Written raw, with no SshString length, so this must stay the final part of the body.
        outputStream.write(openMessage.getData());
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream inputStream) throws IOException {
        long recipientChannel = SshUint32.readValue(inputStream);
        long senderChannel = SshUint32.readValue(inputStream);
        long initialWindowSize = SshUint32.readValue(inputStream);
        long maxPacketSize = SshUint32.readValue(inputStream);
        // Sized by available(), so the data captured is what the stream reports as remaining after
        // the four numeric fields. A reported zero gives an empty array.
        byte[] data = new byte[inputStream.available()];
        IOTools.read(data, inputStream);

        return new SshMsgChannelOpenConfirmation(context,
                                                 recipientChannel,
                                                 senderChannel,
                                                 initialWindowSize,
                                                 maxPacketSize,
                                                 data);
    }

}
