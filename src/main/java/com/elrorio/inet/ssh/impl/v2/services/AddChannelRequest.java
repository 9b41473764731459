/*
 * An event asking handlers to take on a new Channel for a connection. Handlers receive it through
 * the nested Handler interface and mark it with setHandled.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ssh.impl.v2.services.channels.Channel;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class AddChannelRequest extends ConnectionEvent2 {
    private final Channel channel;

    public AddChannelRequest(ConnectionContext context, Channel channel) {
        super(context);
        Assert.notNull(channel);
        this.channel=channel;
    }

    public Channel getChannel() {
        return channel;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Visits all handlers first, then calls assertHandled on the result, and returns this so the
     * call can be chained.
     */
    public AddChannelRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

public static interface Handler extends EventHandler {


    public void handle(AddChannelRequest object);
}
}
