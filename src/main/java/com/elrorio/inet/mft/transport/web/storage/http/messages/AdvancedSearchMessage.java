/*
 * Web message for an advanced search request that carries no parameters of its own. It reports a
 * fixed name and an empty parameter string, and dispatches itself to a handler implementing its
 * nested Handler interface. The name is built once at class load through toCharBuffer and
 * decodeString.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class AdvancedSearchMessage extends WebMsg {
    private static final String name = decodeString(toCharBuffer(""));

    public AdvancedSearchMessage(RequestContext requestContext, ResponseContext resultContext) {
        super(requestContext, resultContext);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * Casts the handler to this class's Handler, so passing any other EventHandler throws
     * ClassCastException.
     */
    @Override
    public void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Applies one extra XOR only to a single-character input; longer or empty inputs pass through
     * unchanged before decodeString.
     */
    private static char[] toCharBuffer(String string) {
        char[] buffer = string.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= '4' ^ 'A';
        }
        return buffer;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decodeString(char[] buffer) {
        for (int i=0, il=buffer.length; i<il; i++) {
            switch (i % 5) {
                case 0: buffer[i] ^= 116; break;
                case 1: buffer[i] ^= 38; break;
                case 2: buffer[i] ^= 67; break;
                case 3: buffer[i] ^= 88; break;
                default: buffer[i] ^= 117; break;
            }
        }
        return intern(new String(buffer));
    }

    /**
     * Interning returns the pooled canonical instance, so identity comparison with other interned
     * equal strings holds.
     */
    private static String intern(String string) {
        return string.intern();
    }

    /**
     * Implemented by whatever processes advanced search messages; accept routes each message here.
     */
    public interface Handler extends EventHandler {
        public void handle(AdvancedSearchMessage msg);
    }
}
