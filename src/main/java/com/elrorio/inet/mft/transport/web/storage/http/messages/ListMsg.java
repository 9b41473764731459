/*
 * Web message for listing a directory; it supplies only a fixed name and handler dispatch and
 * inherits everything else from WebHttpMsg. It also holds the public static flipped flag that
 * DeleteMsg and MoveMsg read and that RenameMsg can also set.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ListMsg extends WebHttpMsg {
    /**
     * Shared by every instance in the JVM; RenameMsg.getParametersString writes it, and DeleteMsg
     * and MoveMsg read it when building their parameter strings.
     */
    public static boolean flipped;
    private static final String name = decode(toChars(""));

    public ListMsg(RequestContext requestContext, ResponseContext resultContext) throws Exception {
        super(requestContext, resultContext);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Throws ClassCastException if the handler is not a ListMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Applies one extra XOR only to a single-character input; others pass through unchanged.
     */
    private static char[] toChars(String string) {
        char[] buffer = string.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 0x63;
        }
        return buffer;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] buffer) {
        // The index advances at the bottom of the loop, and the key cycles through five values by
        // i % 5.
        for (int i = 0, il = buffer.length; i<il;) {
            switch (i % 5) {
                case 0: buffer[i] ^= 'q' ^ 'v'; break;
                case 1: buffer[i] ^= 94; break;
                case 2: buffer[i] ^= 62; break;
                case 3: buffer[i] ^= 'B' ^ '1'; break;
                default: buffer[i] ^= 99; break;
            }
            i++;
        }
        return intern(new String(buffer));
    }

    private static String intern(String string) {
        return string.intern();
    }

    /**
     * Implemented by whatever produces directory listings; accept routes each ListMsg here.
     */
    public interface Handler extends EventHandler {
        public void handle(ListMsg listMsg);
    }
}
