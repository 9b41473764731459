/*
 * Handles message type 5, whose body is a single length-prefixed string, the service name. Writing
 * and reading are symmetric.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgServiceRequestAssembler implements SshMsgAssembler {

    public int getMessageType() {
        return 5;
    }

    public Class[] getMessageClasses() {
        return new Class[]{ SshMsgServiceRequest.class };
    }

    /**
     * The cast assumes the message is an SshMsgServiceRequest; any other type fails here before
     * anything is written.
     */
    public void storeMessage(SshMsg msg, OutputStream out) throws IOException {
        SshString.writeValue(((SshMsgServiceRequest)msg).getServiceName(), out);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream in) throws IOException {
        // Consumes exactly one prefixed string and leaves any later bytes unread.
        byte[] serviceName = SshString.readValue(in);

        return new SshMsgServiceRequest(context, serviceName);
    }
}
