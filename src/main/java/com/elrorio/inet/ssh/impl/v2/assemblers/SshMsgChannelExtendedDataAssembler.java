/*
 * Handles the extended data message body under type 95. It writes the channel number and data type
 * code through SshUint32, then the payload through SshString. restoreMessage reads the three
 * fields back in the same order into SshMsgChannelExtendedData.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ConnectionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgChannelExtendedDataAssembler implements SshMsgAssembler {

    // Implementation ---------------------------------------------------------------

    public int getMessageType() {
        return 95;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgChannelExtendedData.class };
    }

    public void storeMessage(SshMsg msg, OutputStream outputStream) throws IOException {
        SshMsgChannelExtendedData extendedDataMessage = (SshMsgChannelExtendedData) msg;

        // The two numeric fields share one encoding and cannot be told apart in the stream. Their
        // order here must therefore match restoreMessage exactly.
        SshUint32.writeValue(extendedDataMessage.getChannelNo(), outputStream);
        SshUint32.writeValue(extendedDataMessage.getDataTypeCode(), outputStream);
        SshString.writeValue(extendedDataMessage.getData(), outputStream);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream inputStream) throws IOException {
        long channelNo = SshUint32.readValue(inputStream);
        long dataTypeCode = SshUint32.readValue(inputStream);
        // The local named code holds the third field, the payload, which is passed to the message
        // as its data.
        byte[] code = SshString.readValue(inputStream);

        return new SshMsgChannelExtendedData(context, channelNo, dataTypeCode, code);
    }
}
