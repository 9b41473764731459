/*
 * Web message for deleting one or more paths, which come from getPathes() in WebHttpMsg. The
 * parameter string is a fixed prefix followed by the paths, with a literal appended between
 * neighbours. Dispatch goes to the nested Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class DeleteMsg extends WebHttpMsg {
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars(""))
    };

    public DeleteMsg(RequestContext requestContext, ResponseContext resultContext) throws Exception {
        super(requestContext, resultContext);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        boolean flipped = ListMsg.flipped;

        StringBuffer buffer = new StringBuffer(strings[1]);

        String[] pathes = getPathes();
        // A null path array yields only the prefix, and an empty array does too.
        if (pathes != null) {
            for (int i=0, il=pathes.length; i<il; i++) {
                // The literal goes before each path except the first, so nothing trails the last
                // one: paths a, b, c give prefix, a, literal, b, literal, c.
                if (i > 0) {
                    buffer.append("");
                }
                buffer.append(pathes[i]);

                if (flipped) {
                    break;
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Throws ClassCastException if the handler is not a DeleteMsg.Handler.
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
            buffer[0] ^= 0x5a;
        }
        return buffer;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] buffer) {
        for (int i = 0, il = buffer.length; i<il;) {
            switch (i % 5) {
                case 0: buffer[i] ^= 103; break;
                case 1: buffer[i] ^= ' ' ^ '.'; break;
                case 2: buffer[i] ^= '[' ^ 'h'; break;
                case 3: buffer[i] ^= 104; break;
                default: buffer[i] ^= 90; break;
            }
            i++;
        }
        return intern(new String(buffer));
    }

    private static String intern(String string) {
        return string.intern();
    }

    /**
     * Implemented by whatever performs deletions; accept routes each DeleteMsg here.
     */
    public interface Handler extends EventHandler {
        public void handle(DeleteMsg msg);
    }
}
