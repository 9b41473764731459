package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.event.EventHandler;

/**
 * A reply without parameters.
 */
public final class EmptyItem extends BaseReply {
    public EmptyItem(ConnectionContext context) {
        super(context);
    }

    @Override
    public String getName() {
        // A fresh EmptyCodec is made on each call. The name therefore always equals the one that
        // codec writes and matches on read.
        return new EmptyCodec().getName();
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((EmptyItemListener) handler).handle(this);
    }
}
