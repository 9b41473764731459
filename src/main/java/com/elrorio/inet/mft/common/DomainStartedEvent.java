/*
 * Event marking that a domain has started; it is dispatched to DomainStartedEvent.Handler
 * implementations, and getHelp builds a Resources object from a key computed at class load.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.Domain;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventHandler;

public final class DomainStartedEvent extends AbstractDomainEvent {

    public static Resources getHelp() {
        return new Resources(DomainStartedEvent.helpKey);
    }

    private static final String helpKey = decodeString(toXorChars(""));

    /**
     * Takes a Domain rather than any EventContext, matching the cast in getDomain.
     */
    public DomainStartedEvent(Domain domain) {
        super(domain);
    }

    /**
     * A handler that does not implement DomainStartedEvent.Handler makes this cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler h) {
        ((DomainStartedEvent.Handler)h).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DomainStartedEvent event);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 36;
        return chars;
    }

    private static String decodeString(final char[] chars) {
        // Each char is XORed with one of five keys selected by its index modulo 5, then interned.
        for (int i = 0, length = chars.length; i < length; i++) chars[i] ^= (i % 5) == 0 ? 91 : ((i % 5) == 1 ? 122 : ((i % 5) == 2 ? 5 : ((i % 5) == 3 ? 90 : 36)));
        String s = new String(chars).intern();
        return s;
    }

}
