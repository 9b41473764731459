/*
 * Runs a ServerService with its ServerProtocol as an AbstractService over an EventContext, and
 * announces lifecycle changes as events. Starting binds the service with the protocol and then
 * fires a start event with the service name and the bound address. Stopping stops the service and
 * then fires a stop event with the address read afterwards. Disposal only disposes the service and
 * fires nothing.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.Message2;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.ServerProtocol;
import com.elrorio.util.net.ServerService;
import com.elrorio.util.service.AbstractService;

/**
 * The three lifecycle hooks below are run by the inherited AbstractService, and the context field
 * they use comes from it.
 */
public class WebDavServer extends AbstractService<EventContext> {

    private final String name;
    private final ServerService<Message2> serverService;
    private final ServerProtocol<Message2> serverProtocol;

    public WebDavServer(String name, ServerService<Message2> service, ServerProtocol<Message2> serverProtocol) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(service);
        this.serverService = service;
        Assert.notNull(serverProtocol);
        this.serverProtocol = serverProtocol;
    }

    @Override
    public String toString() {
        // Concatenates constant prefixes with the toString of the service and the protocol.
        return encodedStrings[0] +
                serverService +
                encodedStrings[1] +
                serverProtocol + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        serverService.start(serverProtocol);
        // The event is fired only after start returns, so a start that throws produces no event,
        // and the bound address is read once binding has happened.
        new ServiceStartEvent(context, name, serverService.getBoundAddress(), true).fire();
    }

    @Override
    protected void actualStop() {
        serverService.stop();
        // The address is read after stop has run, so the event reports whatever getBoundAddress
        // returns for a stopped service.
        new ServiceStopEvent(context, name, serverService.getBoundAddress()).fire();
    }

    @Override
    protected void actualDispose() {
        // Unlike start and stop, disposal fires no event.
        serverService.dispose();
    }

    private static final String[] encodedStrings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    private static char[] toXorChars(final String str) {
        final char[] ret = str.toCharArray();
        // A one-character input gets the extra XOR with the fixed mask; any other length passes
        // through unchanged.
        if (ret.length == 1)
          ret[0] ^= 0x79;
        return ret;
    }

    // XOR-decodes a masked string constant
    private static String xorDecode(final char[] str) {
        final char[] ks = {4,116,98,57,121};
        // The index wraps with i % 5, so for example char 6 uses ks[1].
        for (int i = 0, n = str.length; i < n; ++i)
          str[i] ^= ks[i % ks.length];
        return new String(str).intern();
    }
}
