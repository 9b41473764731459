/*
 * Event that looks up a channel by its local number on a connection. A handler that finds the
 * channel calls setChannel, which marks the event handled. fire runs the handlers and then asserts
 * that one answered, so a missing channel surfaces as a HandleException from fire.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ssh.impl.v2.services.channels.Channel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class GetChannelRequest extends ConnectionEvent2 {

    /**
     * The local channel number, matched against the Long keys of the connection's channel map.
     */
    private final long id;
    private Channel channel;

    public GetChannelRequest(ConnectionContext connection, long id) {
        super(connection);
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        // A null channel is rejected, so a handled event always carries a non-null channel.
        Assert.notNull(channel);
        this.channel = channel;
        setHandled();
    }

    /**
     * Returns this event itself, so callers can chain getChannel onto the fire call.
     */
    public GetChannelRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(GetChannelRequest request);
    }
}
