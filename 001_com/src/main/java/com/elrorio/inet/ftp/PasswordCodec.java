package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The codec of {@link PasswordCommand}.
 */
public final class PasswordCodec implements ReplyCodec {

    /** The command's name; like the names of the other commands it is not given in this code. */
    static final String NAME = "";

    public String getName() {
        return NAME;
    }

    public Class getReplyClass() {
        return PasswordCommand.class;
    }

    public String getCommand() {
        return NAME;
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply reply, OutputStream os) throws IOException {
        CommandIo.writeToken(getName(), " ", false, false, os);
        CommandIo.writeToken(((PasswordCommand) reply).getArgument(), " ", false, true, os);
    }

    public BaseReply read(ConnectionContext context, InputStream is) throws IOException {
        if (!CommandIo.readToken(is, false, " ").equalsIgnoreCase(getName())) {
            return null;
        }
        return new PasswordCommand(context, CommandIo.readToken(is, true, " "));
    }
}
