package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The codec of {@link EmptyCommand}, the request for the list of the server's features.
 */
public final class LineCommandCodec implements ReplyCodec {

    public String getName() {
        return EmptyCommand.NAME;
    }

    public Class getReplyClass() {
        return EmptyCommand.class;
    }

    public String getCommand() {
        return getName();
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply reply, OutputStream os) throws IOException {
        CommandIo.writeToken(getName(), " ", false, false, os);
    }

    public BaseReply read(ConnectionContext context, InputStream is) throws IOException {
        if (!CommandIo.readToken(is, false, " ").equalsIgnoreCase(getName())) {
            return null;
        }
        return new EmptyCommand(context);
    }
}
