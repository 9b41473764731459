/*
 * A command event whose name is the request string itself, with no parameters, dispatched to a
 * ValueCommandVisitor.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValueCommand extends BaseReply {

    private final String value;

    public ValueCommand(ConnectionContext context, String request) {
        super(context);
        Assert.notNull(request);
        value = request;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        // The name is the stored request, so any non-null text, empty included, becomes the
        // command name.
        return value;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ValueCommandVisitor) handler).visit(this);
    }

}
