/*
 * Connects a WebDAV server's connection lifecycle and host requests to an event context. On
 * connect it first posts a HostRequest with the peer's host and port, and only then fires a
 * user-connect event. On disconnect it fires a user-disconnect event. For each protocol event it
 * registers itself for HostRequest on the event's state, and it re-posts every HostRequest it
 * receives to the context fixed at construction.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.HostRequest;
import com.elrorio.inet.HostRequestHandler;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.vfs.ConnectionListener;
import com.elrorio.inet.vfs.FileSystemException;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.Connection;
import com.elrorio.util.net.TransportAddress;

public class WebDavConnectionHandler implements ConnectionListener, TransferEventHandler, HostRequestHandler {

    private final EventContext context;
    private final String ownerName;

    public WebDavConnectionHandler(EventContext context, String ownerName) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(ownerName);
        this.ownerName = ownerName;
    }

    @Override
    public void onConnect(Connection connection) throws FileSystemException {
        postRemoteAddress(connection);
        fireConnect(connection);
    }

    @Override
    public void onDisconnect(Connection connection) {
        fireDisconnect(connection);
    }

    @Override
    public void handle(ProtocolEvent event) {
        // Registers this object on the event's state as the handler for HostRequest, which links
        // the second handle method to that protocol event.
        event.getState().attach(this, HostRequest.class);
    }

    @Override
    public void handle(HostRequest request, EventContext context) throws Request.RequestException {
        // The context passed in is ignored, and the request always goes to the context given to
        // the constructor.
        this.context.post(request);
    }

    @Override
    public String toString() {
        return encodedStrings[0] + context +
                encodedStrings[1] + ownerName + '\'' +
                '}';
    }

    private void fireConnect(Connection connection) {
        // Each event gets a fresh ConnectionWrapper around the connection, so the connect and
        // disconnect events for one connection carry different wrapper objects.
        new UserConnectEvent(context, new ConnectionWrapper(connection), ownerName).fire();
    }

    private void fireDisconnect(Connection connection) {
        // The last argument is always the empty string here.
        new UserDisconnectEvent(context, new ConnectionWrapper(connection), ownerName, "").fire();
    }

    private void postRemoteAddress(Connection connection) throws FileSystemException {
        TransportAddress remoteAddress = connection.getRemoteAddress();
        try {
            HostRequest request = new HostRequest(remoteAddress.getHost(), remoteAddress.getPort(), true);
            context.post(request);
        } catch (Request.RequestException e) {
            // The RequestException is not passed on, so the FileSystemException carries no cause.
            throw new FileSystemException();
        }
    }

    private static final String[] encodedStrings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    /**
     * Only a one-character input gets the extra single-char XOR with the fixed mask; inputs of any
     * other length are returned as plain char arrays.
     */
    private static char[] toXorChars(final String str) {
        final char[] ret = str.toCharArray();
        if (ret.length == 1)
          ret[0] ^= 0x4e;
        return ret;
    }

    // XOR-decodes a masked string constant
    private static String xorDecode(final char[] str) {
        final char[] ks = {3,90,66,121,78};
        // The key repeats every five chars, so for example index 7 uses ks[2].
        for (int i = 0, n = str.length; i < n; ++i)
          str[i] ^= ks[i % ks.length];
        return new String(str).intern();
    }
}
