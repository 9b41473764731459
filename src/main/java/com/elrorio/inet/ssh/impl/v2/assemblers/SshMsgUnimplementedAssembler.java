/*
 * Handles message type 3, whose body is one 32-bit unsigned number carried as a long, written and
 * read by SshUint32.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUnimplementedAssembler implements SshMsgAssembler {

    public int getMessageType() {
        return 3;
    }

    public Class[] getMessageClasses() {
        return new Class[]{ SshMsgUnimplemented.class };
    }

    public void storeMessage(SshMsg msg, OutputStream out) throws IOException {
        // The number is held as a long so that the full unsigned 32-bit range fits without going
        // negative.
        SshUint32.writeValue(((SshMsgUnimplemented)msg).getMessageNo(), out);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream in) throws IOException {
        // Reads exactly four-byte-wide uint32 data through SshUint32 and leaves the rest of the
        // stream unread.
        long messageNo = SshUint32.readValue(in);

        return new SshMsgUnimplemented(context, messageNo);
    }
}
