/*
 * Records that an administrator was deleted, together with the server and client transport
 * addresses and a username, all required at construction. It extends DomainEventBase and
 * implements Event with its own Handler, so accept passes itself and an EventContext to a typed
 * handler with no cast. The administrator accessors read name, username and enabled state from the
 * removed administrator as it was stored in the event. A static table of six strings is decoded at
 * class load; toString interleaves entries with the fields, and getHelp uses entry 0.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

public class AdministratorDeletedEvent extends DomainEventBase implements Event<AdministratorDeletedEvent.Handler> {
    private final TransportAddress serverAddress;
    private final TransportAddress clientAddress;
    private final String username;
    private final Administrator administrator;
    /**
     * Entries are used by position: getHelp reads 0, and toString reads 4, 2, 1, 5 and 3.
     * Reordering entries changes the output, and dropping one makes those reads throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] messages = {
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public static Resources getHelp() {
        return new Resources(messages[0]);
    }

    public AdministratorDeletedEvent(TransportAddress serverAddress, TransportAddress clientAddress, String username, Administrator administrator) {
        super("");
        // Each argument is asserted non-null so the accessors can dereference the addresses and
        // administrator without checks.
        Assert.notNull(serverAddress);
        this.serverAddress = serverAddress;
        Assert.notNull(clientAddress);
        this.clientAddress = clientAddress;
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(administrator);
        this.administrator = administrator;
    }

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

    public String getUsername() {
        return username;
    }

    public Administrator getAdministrator() {
        return administrator;
    }

    public String getAdministratorName() {
        return administrator.getName();
    }

    public String getAdministratorUsername() {
        return administrator.getUsername();
    }

    /**
     * Reports the enabled flag the deleted administrator had, as stored in the event.
     */
    public boolean isAdministratorEnabled() {
        return administrator.isEnabled();
    }

    /**
     * Typed dispatch: the handler receives this event and the dispatcher's context.
     */
    public void accept(AdministratorDeletedEvent.Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    @Override
    public String toString() {
        // Output order is server address, client address, username followed by a quote,
        // administrator, then the base class's text, with separators taken from messages by index.
        return messages[4]
                + this.serverAddress
                + messages[2]
                + this.clientAddress
                + messages[1]
                + this.username
                + '\''
                + messages[5]
                + this.administrator
                + messages[3]
                + super.toString();
    }

    /**
     * Listener contract for administrator deletions; the context is passed per call rather than
     * stored on the event.
     */
    public interface Handler extends Event.EventHandler {

        void handle(AdministratorDeletedEvent event, EventContext context);
    }
    /**
     * A one-character input is XORed with 36 here and with 78 in xorDecode as index 0; longer
     * input is returned unchanged.
     */
    private static char[] toXorChars(String asciiDump) {
        final char[] chars = asciiDump.toCharArray();
        if (chars.length == 1){
            chars[0] ^= 36;
            return chars;
        }

        return chars;
    }
    /**
     * Keys cycle by index mod 5 through 78, 86, 77, 124 and 36, so index 3 uses 124; applying the
     * pass twice restores the input, and the result is interned.
     */
    private static String xorDecode(char[] c){
        for (int i = 0, len = c.length; len > i; ++i){
            int m = -1;
            final char xorChar = c[i];
            switch (i % 5 ){
                case 0:
                    m = 78;
                    break;
                case 1:
                    m = 86;
                    break;
                case 2:
                    m = 77;
                    break;
                case 3:
                    m = 124;
                    break;
                default:
                    m = 36;
                    break;
            }
            c[i] = (char)(xorChar ^ m);
        }
        return new String(c).intern();
    }
}
