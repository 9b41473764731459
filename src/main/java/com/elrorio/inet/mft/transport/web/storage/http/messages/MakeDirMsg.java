/*
 * Web message for creating a directory at getPath(). The index order matters: strings[1] is the
 * name and strings[0] the parameter prefix, the reverse of CwdMsg. Reordering the array
 * initializers would swap the two. Dispatch goes through the nested Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class MakeDirMsg extends WebHttpMsg {
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars(""))
    };

    public MakeDirMsg(RequestContext requestContext, ResponseContext resultContext) throws Exception {
        super(requestContext, resultContext);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // A null path is appended as the text null rather than causing an exception.
        return strings[0] + getPath();
    }

    /**
     * Throws ClassCastException if the handler is not a MakeDirMsg.Handler.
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
            buffer[0] ^= 'B' ^ 'c';
        }
        return buffer;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] buffer) {
        for (int i = 0, il = buffer.length; i<il;) {
            switch (i % 5) {
                case 0: buffer[i] ^= 43; break;
                case 1: buffer[i] ^= 101; break;
                case 2: buffer[i] ^= 115;  break;
                case 3: buffer[i] ^= 'x' ^ '\\'; break;
                default: buffer[i] ^= 33; break;
            }
            i++;
        }
        return intern(new String(buffer));
    }

    private static String intern(String string) {
        return string.intern();
    }

    /**
     * Implemented by whatever creates directories; accept routes each MakeDirMsg here.
     */
    public interface Handler extends EventHandler {
        public void handle(MakeDirMsg msg);
    }
}
