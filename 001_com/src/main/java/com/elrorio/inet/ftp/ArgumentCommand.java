package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.event.EventHandler;

/**
 * A command with one argument.
 */
public final class ArgumentCommand extends BaseReply {
    private final String argument;

    public ArgumentCommand(ConnectionContext context, String argument) {
        super(context);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    @Override
    public String getName() {
        return new ValueCommandCodec().getName();
    }

    @Override
    public String getParametersString() {
        return String.valueOf(argument);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ValueCommandHandler) handler).visit(this);
    }
}
