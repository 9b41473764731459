/*
 * Records a manager disconnection as the server-side and client-side transport addresses, each
 * passed to Assert.notNull before assignment. Instead of exposing the addresses, the getters
 * return host and port separately by delegating to TransportAddress each time. accept passes the
 * event and its context to the Handler's handle method. toString places labels from a static
 * table, filled at class load, between the two addresses.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

public class ManagerDisconnectedEvent implements Event<ManagerDisconnectedEvent.Handler> {

    private final TransportAddress serverAddress;
    private final TransportAddress clientAddress;

    public ManagerDisconnectedEvent(TransportAddress serverAddress, TransportAddress clientAddress) {
        Assert.notNull(serverAddress);
        this.serverAddress = serverAddress;

        Assert.notNull(clientAddress);
        this.clientAddress = clientAddress;

    }

    /**
     * Delegates to the stored server address each time; no host string is kept on the event.
     */
    public String getServerHost() {
        return serverAddress.getHost();
    }

    public int getServerPort() {
        return serverAddress.getPort();
    }

    public String getClientHost() {
        return clientAddress.getHost();
    }

    public int getClientPort() {
        return clientAddress.getPort();
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    @Override
    public String toString() {
        // The table is read as entry 1 then entry 0, so slot 0 holds the label that precedes the
        // client address.
        return strings[1] + serverAddress +
                strings[0] + clientAddress +
                '}';
    }

    public interface Handler extends Event.EventHandler {
        void handle(ManagerDisconnectedEvent event, EventContext context);
    }

    private static final String strings[] = {toKeyChars(decodeString("")),
            toKeyChars(decodeString(""))};

    // Prepares an obfuscated string constant for decoding.
    private static char[] decodeString(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only single-character strings are modified before the keyed pass in toKeyChars.
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    // Decodes the characters with a repeating five-value XOR key.
    private static String toKeyChars(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            // Position modulo five selects the key: index 2 uses 12, and index 7 also gives 7 % 5
            // = 2 and so 12.
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
