package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.event.EventHandler;

/**
 * A command without arguments.
 */
public final class NoArgCommandAlt extends BaseReply {
    /**
     * Reply without arguments. Its name comes from FlagCommandCodec, so the two always agree.
     */
    public NoArgCommandAlt(ConnectionContext context) {
        super(context);
    }

    /**
     * A new codec is created on every call.
     */
    @Override
    public String getName() {
        return new FlagCommandCodec().getName();
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((FlagCommandHandler) handler).visit(this);
    }
}
