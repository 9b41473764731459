/*
 * Records a change to an administrator, keeping the old and new snapshots together with the server
 * and client transport addresses and a username, all required at construction. It extends
 * DomainEventBase and implements Event with its own Handler, so accept calls the handler with an
 * EventContext and needs no cast. The change-flag methods compare the two snapshots field by
 * field, so listeners can tell which of name, password hash or enabled state changed. A static
 * table of seven strings is decoded at class load; toString interleaves entries with the fields,
 * and getHelp uses entry 0.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

public class AdministratorChangedEvent extends DomainEventBase implements Event<AdministratorChangedEvent.Handler> {
    private final TransportAddress serverAddress;
    private final TransportAddress clientAddress;
    private final String username;
    private final Administrator oldAdministrator;
    private final Administrator newAdministrator;
    /**
     * Entries are used by position: getHelp reads 0, and toString reads 5, 4, 1, 2, 6 and 3. Keep
     * the order and count in step with those reads.
     */
    private static final String[] messages = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };
    public static Resources getHelp() {
        return new Resources(messages[0]);
    }

    public AdministratorChangedEvent(TransportAddress serverAddress,
            TransportAddress clientAddress,
            String username,
            Administrator oldAdministrator,
            Administrator newAdministrator) {
        super("");
        Assert.notNull(serverAddress);
        this.serverAddress = serverAddress;
        Assert.notNull(clientAddress);
        this.clientAddress = clientAddress;
        Assert.notNull(username);
        this.username = username;
        // Both snapshots must be present, because every comparison method dereferences old and new
        // without checks.
        Assert.notNull(oldAdministrator);
        this.oldAdministrator = oldAdministrator;
        Assert.notNull(newAdministrator);
        this.newAdministrator = newAdministrator;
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

    public Administrator getOldAdministrator() {
        return oldAdministrator;
    }

    public Administrator getNewAdministrator() {
        return newAdministrator;
    }

    public String getOldAdministratorName() {
        return oldAdministrator.getName();
    }

    public String getNewAdministratorName() {
        return newAdministrator.getName();
    }

    /**
     * Compares names with equals on the old name, so old name "ops" against new name "admin" gives
     * true.
     */
    public boolean isAdministratorNameChanged() {
        return !oldAdministrator.getName().equals(newAdministrator.getName());
    }

    /**
     * Taken from the old snapshot only; the class offers no counterpart for the new username.
     */
    public String getAdministratorUsername() {
        return oldAdministrator.getUsername();
    }

    /**
     * Compares stored hashes rather than passwords, with equals called on the old hash.
     */
    public boolean isAdministratorPasswordChanged() {
        return !oldAdministrator.getPasswordHash().equals(newAdministrator.getPasswordHash());
    }

    public boolean isOldAdministratorEnabled() {
        return oldAdministrator.isEnabled();
    }

    public boolean isNewAdministratorEnabled() {
        return newAdministrator.isEnabled();
    }

    /**
     * True only when exactly one of the two snapshots is enabled, for example old enabled and new
     * disabled.
     */
    public boolean isAdministratorEnabledChanged() {
        return oldAdministrator.isEnabled() != newAdministrator.isEnabled();
    }

    /**
     * Typed dispatch: the handler receives this event and the dispatcher's context directly.
     */
    public void accept(AdministratorChangedEvent.Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    @Override
    public String toString() {
        int count = DomainEventBase.count;

        // The built text runs server address, client address, username followed by a quote, old
        // administrator, new administrator, then the base class's text, with separators from
        // messages.
        String temp =
                messages[5]
                        + this.serverAddress
                        + messages[4]
                        + this.clientAddress
                        + messages[1]
                        + this.username
                        + '\''
                        + messages[2]
                        + this.oldAdministrator
                        + messages[6]
                        + this.newAdministrator
                        + messages[3]
                        + super.toString();

        if(AbstractEvent.flipped){
            count++;
            DomainEventBase.count = count;
        }
        return temp;
    }

    /**
     * Listener contract for administrator changes; the context is passed in rather than stored.
     */
    public interface Handler extends Event.EventHandler {

        void handle(AdministratorChangedEvent event, EventContext context);
    }
    /**
     * A one-character input is XORed with 103 here and with 66 in xorDecode as index 0; other
     * lengths pass through.
     */
    private static char[] toXorChars(String asciiDump) {
        final char[] chars = asciiDump.toCharArray();
        if (chars.length == 1){
            chars[0] ^= 103;
            return chars;
        }

        return chars;
    }
    /**
     * Keys cycle by index mod 5 through 66, 84, 55, 89 and 103, so index 9 uses 103; the result is
     * interned.
     */
    private static String xorDecode(char[] c){
        for (int i = 0, len = c.length; len > i; ++i){
            int m = -1;
            final char xorChar = c[i];
            switch (i % 5 ){
                case 0:
                    m = 66;
                    break;
                case 1:
                    m = 84;
                    break;
                case 2:
                    m = 55;
                    break;
                case 3:
                    m = 89;
                    break;
                default:
                    m = 103;
                    break;
            }
            c[i] = (char)(xorChar ^ m);
        }
        return new String(c).intern();
    }
}
