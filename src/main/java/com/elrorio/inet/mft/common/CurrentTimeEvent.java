/*
 * Event that carries only the inherited creation time and attributes and is dispatched to
 * CurrentTimeEvent.Handler implementations; getHelp builds a Resources object from a key computed
 * at class load.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class CurrentTimeEvent extends AbstractDomainEvent {

    public static Resources getHelp() {
        // A new Resources instance is created on every call; nothing is cached.
        return new Resources(CurrentTimeEvent.helpKey);
    }

    private static final String helpKey = decodeString(toXorChars(""));

    public CurrentTimeEvent(EventContext context) {
        super(context);
    }

    /**
     * A handler that does not implement CurrentTimeEvent.Handler makes this cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler h) {
        ((CurrentTimeEvent.Handler)h).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(CurrentTimeEvent event);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 117;
        return chars;
    }

    private static String decodeString(final char[] chars) {
        // Each char is XORed with one of five keys selected by its index modulo 5, then interned.
        for (int i = 0, length = chars.length; i < length; i++) chars[i] ^= (i % 5) == 0 ? 111 : ((i % 5) == 1 ? 67 : ((i % 5) == 2 ? 28 : ((i % 5) == 3 ? 118 : 117)));
        String s = new String(chars).intern();
        return s;
    }

}
