package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The codec of a command that starts with its name; a command that is its name alone needs no more.
 */
abstract class NamedCommandCodec implements ReplyCodec {

    /**
     * Written exactly as given, but read compares it ignoring case.
     */
    private final String name;
    private final Class replyClass;

    NamedCommandCodec(String name, Class replyClass) {
        this.name = name;
        this.replyClass = replyClass;
    }

    public String getName() {
        return name;
    }

    public Class getReplyClass() {
        return replyClass;
    }

    /**
     * The command string is the name itself.
     */
    public String getCommand() {
        return getName();
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(BaseReply reply, OutputStream os) throws IOException {
        // Only the name is written. Anything else a command holds is lost unless a subclass
        // overrides write.
        CommandIo.writeToken(getName(), " ", false, false, os);
    }

    public BaseReply read(ConnectionContext context, InputStream is) throws IOException {
        // On a mismatched name this returns null without calling createCommand.
        if (!CommandIo.readToken(is, false, " ").equalsIgnoreCase(getName())) {
            return null;
        }
        return createCommand(context, is);
    }

    /** Makes the command whose name was read, reading what follows the name. */
    protected abstract BaseReply createCommand(ConnectionContext context, InputStream is) throws IOException;
}
