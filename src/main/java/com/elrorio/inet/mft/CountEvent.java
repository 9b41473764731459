/*
 * Event that asks handlers for a non-negative count. fire calls iterateHandlers, and a handler
 * reports through setCount, which stores the value and marks the event handled. fire then calls
 * assertHandled and returns the event so the caller can read getCount in the same expression.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class CountEvent extends AbstractEvent {

    /**
     * Stays zero until a handler calls setCount.
     */
    private int count;

    public CountEvent(EventContext context) {
        super(context);
    }

    public int getCount() {
        return count;
    }

    /**
     * Values below zero are rejected through Assert.greaterOrEqual, with the decoded static string
     * as its message argument; zero is allowed and still marks the event handled.
     */
    public void setCount(int count) {
        Assert.greaterOrEqual(count, 0L, encodedPrefix);
        this.count = count;
        setHandled();
    }

    public CountEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Per-handler hook: the cast only succeeds for a ServiceEventHandler, and the handler is
     * expected to answer through setCount.
     */
    protected void accept(EventHandler handler) {
        ((ServiceEventHandler)handler).handleEvent(this);
    }

    /**
     * Only a one-char input is XORed; empty or longer inputs pass through unchanged.
     */
    private static char[] xorChars(String value) {
        char[] encoded = value.toCharArray();
        if (encoded.length == 1) {
            encoded[0] ^= 26;
        }
        return encoded;
    }

    /**
     * Each char is XORed with one of five keys picked by index modulo 5, so index 6 takes the
     * case-1 key. The array is changed in place and the resulting string is interned.
     */
    private static String xorDecode(char[] encrypted) {
        char[] decoded = encrypted;
        int length = decoded.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                	decoded[i] = ((char)(decoded[i] ^ 109));
                	break;
                case 1:
                	decoded[i] = ((char)(decoded[i] ^ 44));
                	break;
                case 2:
                	decoded[i] = ((char)(decoded[i] ^ 120));
                	break;
                case 3:
                	decoded[i] = ((char)(decoded[i] ^ 18));
                	break;
                default:
                	decoded[i] = ((char)(decoded[i] ^ 26));
                	break;
            }
        }
        return new String(decoded).intern();
    }

    /**
     * Decoded once at class load and used by setCount.
     */
    private static final String encodedPrefix = xorDecode(xorChars(""));

}
