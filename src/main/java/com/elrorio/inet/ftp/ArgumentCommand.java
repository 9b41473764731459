package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.event.EventHandler;

/**
 * A command with one argument.
 */
public final class ArgumentCommand extends ArgumentReply {

    public ArgumentCommand(ConnectionContext context, String argument) {
        super(context, argument);
    }

    @Override
    public String getName() {
        // The name comes from the codec, so this reply and ValueCommandCodec always report the
        // same name.
        return new ValueCommandCodec().getName();
    }

    /**
     * The handler must be a ValueCommandHandler; anything else throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ValueCommandHandler) handler).visit(this);
    }
}
