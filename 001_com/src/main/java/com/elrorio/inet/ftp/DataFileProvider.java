package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The codec of {@link NoArgumentCommand2}, the request to start the session over.
 */
public final class DataFileProvider implements ReplyCodec {

    public String getName() {
        return NoArgumentCommand2.NAME;
    }

    public Class getReplyClass() {
        return NoArgumentCommand2.class;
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
        return new NoArgumentCommand2(context);
    }
}
