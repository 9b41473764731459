package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.event.EventHandler;

/**
 * A reply with one argument.
 */
public final class ArgumentItem extends ArgumentReply {

    public ArgumentItem(ConnectionContext context, String argument) {
        super(context, argument);
    }

    /**
     * Builds a new ArgumentCodec on every call just to take its name.
     */
    @Override
    public String getName() {
        return new ArgumentCodec().getName();
    }

    /**
     * Dispatches only to ArgumentListener handlers; others fail the cast.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ArgumentListener) handler).handle(this);
    }
}
