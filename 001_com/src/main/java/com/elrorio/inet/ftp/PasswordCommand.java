package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.event.EventHandler;

/**
 * The password that a client sends after its user name.
 */
public final class PasswordCommand extends BaseReply {
    private final String argument;

    public PasswordCommand(ConnectionContext context, String argument) {
        super(context);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    @Override
    public String getName() {
        return PasswordCodec.NAME;
    }

    @Override
    public String getParametersString() {
        return String.valueOf(argument);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((PasswordListener) handler).handle4(this);
    }
}
