/*
 * Moves to the parent directory by reusing CwdMsg. Before the superclass constructor runs, a
 * static helper writes the parent path from VirtualPathTools into the request as a parameter.
 * After that the message is named, formatted and dispatched exactly as a CwdMsg, so CwdMsg.Handler
 * receives it.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.vfs.VirtualPathTools;

public class CdupMsg extends CwdMsg {
    private static final String parameterName = decode(toChars(""));

    /**
     * Static so it can run inside the super(...) argument list, before any instance exists. It
     * changes the caller's RequestContext itself and returns that same object, not a copy.
     */
    private static RequestContext addParameters(RequestContext requestContext) {
        requestContext.setParameter(parameterName, VirtualPathTools.getParent());

        return requestContext;
    }

    public CdupMsg(RequestContext requestContext, ResponseContext resultContext) throws Exception {
        super(addParameters(requestContext), resultContext);
    }

    /**
     * Applies one extra XOR only to a single-character input; all others pass through unchanged.
     */
    private static char[] toChars(String string) {
        char[] buffer = string.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 0x0d;
        }
        return buffer;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] buffer) {
        // The index advances at the bottom of the loop, and the key cycles through five values by
        // i % 5.
        for (int i = 0, il = buffer.length; i<il;) {
            switch (i % 5) {
                case 0: buffer[i] ^= '0'; break;
                case 1: buffer[i] ^= 25; break;
                case 2: buffer[i] ^= ']' ^ 'L'; break;
                case 3: buffer[i] ^= 5; break;
                default: buffer[i] ^= 'i' ^ 'd'; break;
            }
            i++;
        }
        return intern(new String(buffer));
    }

    private static String intern(String string) {
        return string.intern();
    }
}
