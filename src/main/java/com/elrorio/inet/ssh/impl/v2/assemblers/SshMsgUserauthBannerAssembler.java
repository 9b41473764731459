/*
 * Handles message type 53, whose body is two length-prefixed strings, the message text and then
 * the tag. Both directions use this order.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthBanner;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthBannerAssembler implements SshMsgAssembler {

    public int getMessageType() {
        return 53;
    }

    public Class[] getMessageClasses() {
        return new Class[]{ SshMsgUserauthBanner.class };
    }

    public void storeMessage(SshMsg msg, OutputStream out) throws IOException {
        SshMsgUserauthBanner m = (SshMsgUserauthBanner)msg;

        // The message text must come first, because restoreMessage reads the first string as the
        // message and the second as the tag.
        SshString.writeValue(m.getMessage(), out);
        SshString.writeValue(m.getTag(), out);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream in) throws IOException {
        // Read in the same order storeMessage wrote them: message first, then tag.
        byte[] message = SshString.readValue(in);
        byte[] tag = SshString.readValue(in);

        return new SshMsgUserauthBanner(context,  message, tag);
    }
}
