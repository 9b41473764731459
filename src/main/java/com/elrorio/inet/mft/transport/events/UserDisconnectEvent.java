/*
 * Represents a client disconnecting, with the same address derivation from the connection as the
 * connect event plus a free-text reason. The constructor builds the local and remote
 * TransportAddress for AbstractTransportEvent from the connection, then stores connection, type
 * and reason. toString interleaves labels with these fields and the base string. Handlers
 * implementing the nested Handler receive the event through accept, which casts the generic
 * handler.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

public class UserDisconnectEvent extends AbstractTransportEvent {
    private final Connection connection;
    private final String connectionType;
    private final String reason;
    /**
     * Five labels decoded at class load; index 4 serves getHelp and indexes 0 to 3 are placed by
     * toString, so changing the array order changes both.
     */
    private static final String[] labels = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public static Resources getHelp() {
        return new Resources(labels[4]);
    }

    public UserDisconnectEvent(EventContext context, Connection connection, String connectionType, String reason) {
        // Both addresses are read from connection before any field is set, so a null connection
        // throws NullPointerException here.
        super(context, new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()), new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()));
        this.connectionType = connectionType;
        this.connection = connection;
        // Reason and connectionType are stored unchecked; a null value later appends the text null
        // in toString.
        this.reason = reason;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Labels are used as 2, 1, 0, 3: one before the connection, one before the quoted type,
        // one before the quoted reason, and one before the base class's string.
        sb.append(labels[2]);
        sb.append(this.connection);
        sb.append(labels[1]);
        sb.append(this.connectionType);
        sb.append('\'');
        sb.append(labels[0]);
        sb.append(this.reason);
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
        void handle(UserDisconnectEvent event);
    }
    private static char[] toChars(String s) {
        final char[] chars = s.toCharArray();

        // Only a one-character input is XORed here with 55, before decode XORs index 0 again with
        // 89.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 55);
        }

        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decode(char[] data) {
        for (int i = 0, len = data.length; i < len; i++) {
            // Keys by i % 5 are 0→89, 1→50, 2→118, 3→32, 4→55; index 13 gives 13 % 5 = 3 and so
            // uses 32.
            data[i] = (char) (data[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 55 : 32 : 118 : 50 : 89));
        }
        // Interning lets equal results share one pooled String instance.
        return new String(data).intern();
    }
}
