/*
 * Represents a client connecting. The constructor derives the local and remote TransportAddress
 * values for AbstractTransportEvent from the connection's own address and port getters, then keeps
 * the connection and a connection-type label. toString joins labels from the labels array with
 * these fields and the base string. Handlers implementing the nested Handler receive the event
 * through accept, which casts the generic handler.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

public class UserConnectEvent extends AbstractTransportEvent {
    private final Connection connection;
    private final String connectionType;
    /**
     * Four labels decoded at class initialisation; index 0 feeds getHelp and indexes 1 to 3 feed
     * toString, so their order matters to both.
     */
    private static final String[] labels = new String[]{decode(toChars("")), decode(toChars(""))
            , decode(toChars("")), decode(toChars(""))};

    public static Resources getHelp() {
        return new Resources(labels[0]);
    }

    public UserConnectEvent(EventContext context, Connection connection, String connectionType) {
        // The connection is dereferenced for both addresses before anything is stored, so a null
        // connection throws NullPointerException here; connectionType may be null.
        super(context, new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()), new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()));
        this.connection = connection;
        this.connectionType = connectionType;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getConnectionType() {
        return connectionType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Labels appear in array order 2, 1, 3 around the connection and the type, with a quote
        // closing the type; the base class's string comes last, and a null field appends the text
        // null.
        sb.append(labels[2]);
        sb.append(this.connection);
        sb.append(labels[1]);
        sb.append(this.connectionType);
        sb.append('\'');
        sb.append(labels[3]);
        sb.append(super.toString());
        return sb.toString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(UserConnectEvent event);
    }
    private static char[] toChars(String s) {
        final char[] chars = s.toCharArray();

        // Only single-character input is pre-XORed here with 25, before decode applies its
        // per-position key.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 25);
        }

        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decode(char[] data) {
        for (int i = 0, len = data.length; i < len; i++) {
            // Keys by i % 5 are 0→43, 1→23, 2→123, 3→95, 4→25; index 4 uses 25.
            data[i] = (char) (data[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 25 : 95 : 123 : 23 : 43));
        }
        return new String(data).intern();
    }
}
