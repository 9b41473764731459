/*
 * Handles message type 60 as an opaque byte payload: storeMessage writes the held bytes verbatim,
 * and restoreMessage copies what the stream reports as available into a new message without
 * parsing it.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestResponse;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthRequestResponseAssembler implements SshMsgAssembler {

    public int getMessageType() {
        return 60;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgUserauthRequestResponse.class };
    }

    public void storeMessage(SshMsg sshMsg, OutputStream out) throws IOException {
        out.write(((SshMsgUserauthRequestResponse) sshMsg).getData());
    }

    public SshMsg restoreMessage(ConnectionContext cc, InputStream in) throws IOException {
        // The buffer is sized by in.available(), so the payload holds only the bytes the stream
        // says can be read without blocking.
        byte[] data = new byte[in.available()];
        IOTools.read(data, in);
        return new SshMsgUserauthRequestResponse(cc, data);
    }

}
