/*
 * Handles message type 81 by treating the whole body as one opaque byte array: it is written raw
 * and read back as every byte left in the stream.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgRequestSuccess;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgRequestSuccessAssembler implements SshMsgAssembler {

    public int getMessageType() {
        return 81;
    }

    public Class[] getMessageClasses() {
        return new Class[]{ SshMsgRequestSuccess.class };
    }

    public void storeMessage(SshMsg msg, OutputStream out) throws IOException {
        // Written with no length prefix, so a reader cannot find the end of this data except at
        // the end of the stream.
        out.write(((SshMsgRequestSuccess)msg).getData());
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream in) throws IOException {
        // The array is sized from in.available(), so all the bytes the stream reports as left
        // become the data; an empty remainder yields a zero-length array.
        byte[] data = new byte[in.available()];
        IOTools.read(data, in);

        return new SshMsgRequestSuccess(context, data);
    }
}
