/*
 * Event telling handlers whether a failover synchronization of a domain succeeded, together with
 * an error message, both fixed at construction. It is dispatched to
 * FailoverSynchronizationEvent.Handler implementations, and getHelp builds a Resources object from
 * a key computed at class load.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.Domain;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventHandler;

public class FailoverSynchronizationEvent extends AbstractDomainEvent {

    public static Resources getHelp() {
        return new Resources(FailoverSynchronizationEvent.helpKey);
    }

    private static final String helpKey = decodeString(toXorChars(""));

    private final boolean success;
    private final String errorMessage;

    /**
     * Takes a Domain, matching the cast in getDomain; errorMessage is stored without a null check,
     * so getErrorMessage may return null.
     */
    public FailoverSynchronizationEvent(Domain domain, boolean success, String errorMessage) {
        super(domain);
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * A handler that does not implement FailoverSynchronizationEvent.Handler makes this cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler h) {
        ((FailoverSynchronizationEvent.Handler)h).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(FailoverSynchronizationEvent event);

    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 126;
        return chars;
    }

    private static String decodeString(final char[] chars) {
        // Each char is XORed with one of five keys selected by its index modulo 5, then interned.
        for (int i = 0, length = chars.length; i < length; i++) chars[i] ^= (i % 5) == 0 ? 97 : ((i % 5) == 1 ? 99 : ((i % 5) == 2 ? 125 : ((i % 5) == 3 ? 50 : 126)));
        String s = new String(chars).intern();
        return s;
    }

}
