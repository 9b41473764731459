package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.event.EventHandler;

/**
 * A reply with one argument.
 */
public final class ArgumentItem extends BaseReply {
    private final String argument;

    public ArgumentItem(ConnectionContext context, String argument) {
        super(context);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    @Override
    public String getName() {
        return new ArgumentCodec().getName();
    }

    @Override
    public String getParametersString() {
        return String.valueOf(argument);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ArgumentListener) handler).handle(this);
    }
}
