/*
 * Asks a RecordIteratorRequestHandler for a RecordIterator. accept passes the request on and
 * returns true, the handler stores its answer with setRecordIterator, and onNotHandled throws
 * RequestNotHandledException. toString shows the iterator after a decoded static prefix.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class RecordIteratorRequest implements Request<RecordIteratorRequestHandler> {

    /**
     * Stays null until a handler calls the setter.
     */
    private RecordIterator recordIterator;

    /**
     * Returns true once the handler call completes, and a RequestException from the handler
     * propagates.
     */
    public boolean accept(RecordIteratorRequestHandler eventHandler, EventContext eventContext) throws RequestException {
        eventHandler.handle(this, eventContext);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public RecordIterator getRecordIterator() {
        return recordIterator;
    }

    /**
     * Rejects null, so a result that has been set cannot be cleared.
     */
    public void setRecordIterator(RecordIterator recordIterator) {
        Assert.notNull(recordIterator);
        this.recordIterator = recordIterator;
    }

    /**
     * Before any handler sets the iterator, string concatenation puts the text null between the
     * prefix and the brace.
     */
    public String toString() {
        return encodedPrefix + recordIterator + '}';
    }

    /**
     * Only a one-char input is XORed, using the same key xorDecode applies at index 4.
     */
    private static char[] xorChars(String value) {
        char[] encoded = value.toCharArray();
        if (encoded.length == 1) {
            encoded[0] ^= 77;
        }
        return encoded;
    }

    /**
     * Each char is XORed with the key for its index modulo 5. The passed array is overwritten and
     * the resulting string is interned.
     */
    private static String xorDecode(char[] encrypted) {
        char[] decoded = encrypted;
        int length = decoded.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                	decoded[i] = ((char)(decoded[i] ^ 67));
                	break;
                case 1:
                	decoded[i] = ((char)(decoded[i] ^ 9));
                	break;
                case 2:
                	decoded[i] = ((char)(decoded[i] ^ 124));
                	break;
                case 3:
                	decoded[i] = ((char)(decoded[i] ^ 13));
                	break;
                default:
                	decoded[i] = ((char)(decoded[i] ^ 77));
                	break;
            }
        }
        return new String(decoded).intern();
    }

    /**
     * Decoded once when the class loads.
     */
    private static final String encodedPrefix = xorDecode(xorChars(""));

}
