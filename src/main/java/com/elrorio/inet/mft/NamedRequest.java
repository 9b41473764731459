/*
 * Carries a non-null name and a non-negative retry count to a CheckRequestHandler, plus an
 * optional reason that a handler may record with setReason. accept returns whatever the handler's
 * handle method returns, so the outcome is left to the handler rather than fixed as in
 * DocumentViewRequest or IndexRequest. If no handler takes the request, onNotHandled throws
 * RequestNotHandledException. toString prints the name, retry count and reason together.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NamedRequest implements Request<CheckRequestHandler> {

    private final String name;
    /**
     * The constructor check keeps this at zero or more: 0 is accepted, while -1 fails the
     * assertion.
     */
    private final int retryCount;
    /**
     * This is the only mutable field. It stays null until setReason runs, and because setReason
     * refuses null, a reason cannot be cleared once set.
     */
    private String reason;

    public NamedRequest(String name, int retryCount) {
        Assert.notNull(name);
        this.name = name;
        // The int retry count is widened to long for the comparison with 0L.
        Assert.greaterOrEqual(retryCount, 0L, strings[0]);
        this.retryCount = retryCount;
    }

    @Override
    public boolean accept(CheckRequestHandler handler, EventContext context) throws RequestException {
        // The handler's boolean is passed straight through, so two handlers can give different
        // results for the same request.
        return handler.handle(this, context);
    }

    @Override
    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        Assert.notNull(reason);
        this.reason = reason;
    }

    /**
     * If setReason was never called, the reason prints as null between its quotes, because
     * StringBuilder.append writes a null String as the text null. For example, name a with
     * retryCount 2 gives label, a', label, 2, label, null', }.
     */
    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append(strings[2]).append(name).append('\'');
        buffer.append(strings[1]).append(retryCount);
        buffer.append(strings[3]).append(reason).append('\'');
        buffer.append('}');
        return buffer.toString();
    }

    // Decodes an obfuscated string literal with a five-step XOR key.
    private static String decodeString(char[] array) {
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 110;
                    break;
            }
            array[i] ^= key;
        }
        return new String(array).intern();
    }

    /**
     * Converts the literal to chars for decodeString; only a one-character input is changed here,
     * by XOR with a fixed value.
     */
    private static char[] toXorChars(String string) {
        char[] array = string.toCharArray();
        if (array.length == 1) {
            array[0] ^= 0x6e;
        }
        return array;
    }

    /**
     * Four labels built once at class load. The constructor uses index 0 in its assertion, and
     * toString uses indices 2, 1 and 3 in that order.
     */
    private static final String[] strings = new String[]{
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };
}
