/*
 * Event marking that a domain has stopped; it is dispatched to DomainStoppedEvent.Handler
 * implementations, and getHelp builds a Resources object from a key computed at class load.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.Domain;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventHandler;

public final class DomainStoppedEvent extends AbstractDomainEvent {

    public static Resources getHelp() {
        return new Resources(DomainStoppedEvent.helpKey);
    }

    private static final String helpKey = decodeString(toXorChars(""));

    /**
     * Takes a Domain rather than any EventContext, matching the cast in getDomain.
     */
    public DomainStoppedEvent(Domain domain) {
        super(domain);
    }

    /**
     * A handler that does not implement DomainStoppedEvent.Handler makes this cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler h) {
        ((DomainStoppedEvent.Handler)h).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DomainStoppedEvent event);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 10;
        return chars;
    }

    private static String decodeString(final char[] chars) {
        // Each char is XORed with one of five keys selected by its index modulo 5, then interned.
        for (int i = 0, length = chars.length; i < length; i++) chars[i] ^= (i % 5) == 0 ? 16 : ((i % 5) == 1 ? 104 : ((i % 5) == 2 ? 117 : ((i % 5) == 3 ? 118 : 10)));
        String s = new String(chars).intern();
        return s;
    }

}
