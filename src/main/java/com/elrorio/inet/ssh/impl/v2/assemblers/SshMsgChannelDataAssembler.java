/*
 * Encodes and decodes the channel data message body under type 94. The channel number goes through
 * SshUint32, then the payload goes through SshString. restoreMessage reads both in that order into
 * an SshMsgChannelData.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ConnectionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgChannelDataAssembler implements SshMsgAssembler {

    // Implementation ---------------------------------------------------------------

    public int getMessageType() {
        return 94;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgChannelData.class };
    }

    public void storeMessage(SshMsg msg, OutputStream outputStream) throws IOException {
        // A message of any other class fails this cast with ClassCastException.
        SshMsgChannelData dataMessage = (SshMsgChannelData) msg;

        // The channel number must precede the data, because restoreMessage reads them in this
        // order.
        SshUint32.writeValue(dataMessage.getChannelNo(), outputStream);
        SshString.writeValue(dataMessage.getData(), outputStream);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream inputStream) throws IOException {
        long channelNo = SshUint32.readValue(inputStream);
        // The payload stays a raw byte array, and no character decoding is applied.
        byte[] data = SshString.readValue(inputStream);

        return new SshMsgChannelData(context, channelNo, data);
    }
}
