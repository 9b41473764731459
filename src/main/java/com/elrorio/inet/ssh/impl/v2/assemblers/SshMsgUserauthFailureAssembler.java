/*
 * Handles message type 51: the body is a name list followed by a boolean, written and read in that
 * order through SshNameList and SshBoolean.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshNameList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthFailureAssembler implements SshMsgAssembler {

    public int getMessageType() {
        return 51;
    }

    public Class[] getMessageClasses() {
        return new Class[]{ SshMsgUserauthFailure.class };
    }

    public void storeMessage(SshMsg msg, OutputStream out) throws IOException {
        SshMsgUserauthFailure m = (SshMsgUserauthFailure)msg;

        // The name list comes before the flag, and restoreMessage depends on that order.
        SshNameList.writeValue(m.getAuthentications(), out);
        SshBoolean.writeValue(m.isPartialSuccess(), out);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream in) throws IOException {
        // The list is kept as raw bytes, and the boolean read next is the partial-success flag.
        byte[] authentications = SshNameList.readValue(in);
        boolean partialSuccess = SshBoolean.readValue(in);

        return new SshMsgUserauthFailure(context, authentications, partialSuccess);
    }
}
