package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The codec of {@link PasswordCommand}.
 */
public final class PasswordCodec extends NamedCommandCodec {

    /** The command's name; like the names of the other commands it is not given in this code. */
    static final String NAME = "";

    public PasswordCodec() {
        super(NAME, PasswordCommand.class);
    }

    public void write(BaseReply reply, OutputStream os) throws IOException {
        // The superclass writes the name; the argument follows as its own space-separated token.
        super.write(reply, os);
        CommandIo.writeToken(((PasswordCommand) reply).getArgument(), " ", false, true, os);
    }

    protected BaseReply createCommand(ConnectionContext context, InputStream is) throws IOException {
        // The token is passed to PasswordCommand as read, with no default for null.
        return new PasswordCommand(context, CommandIo.readToken(is, true, " "));
    }
}
