/*
 * Wraps a single int index for delivery to a ResultRequestHandler. accept hands the request to
 * handler.handle and returns false whatever happens there. onNotHandled is empty, so an
 * IndexRequest that no handler takes raises nothing, unlike DocumentViewRequest and NamedRequest,
 * which throw RequestNotHandledException. toString joins a fixed label with the index.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class IndexRequest implements Request<ResultRequestHandler> {

    /**
     * Any int is accepted, including negative values, because the constructor performs no range
     * check.
     */
    private final int index;

    public IndexRequest(final int index) {
        this.index = index;
    }

    /**
     * The result is fixed at false regardless of the handler's work, in contrast to
     * DocumentViewRequest, which returns true.
     */
    public boolean accept(final ResultRequestHandler handler, final EventContext context) throws RequestException {
        handler.handle(this, context);
        return false;
    }

    /**
     * The body is empty, so nothing is thrown and nothing else happens when no handler took the
     * request.
     */
    public void onNotHandled() throws RequestException {
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        // With index 7 the result is the label held in strings, then 7, then '}'.
        final StringBuilder buffer = new StringBuilder();
        buffer.append(strings).append(index);
        buffer.append('}');
        return buffer.toString();
    }

    // Decodes an obfuscated string literal with a five-step XOR key.
    private static String decodeString(char[] array) {
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 33;
                    break;
            }
            array[i] ^= key;
        }
        return new String(array).intern();
    }

    /**
     * Turns the literal into a char array for decodeString. A one-character input first has its
     * single char XORed with a fixed value; longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] array = string.toCharArray();
        if (array.length == 1) {
            array[0] ^= 0x21;
        }
        return array;
    }

    /**
     * Computed once during class initialisation, so every toString call reuses the same interned
     * label.
     */
    private static final String strings = decodeString(toXorChars(""));
}
