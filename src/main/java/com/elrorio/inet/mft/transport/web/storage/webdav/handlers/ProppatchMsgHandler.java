/*
 * Refuses WebDAV PROPPATCH requests. Registration binds this handler on the connection context,
 * and each PROPPATCH message is answered with 501 Not Implemented, without reading the request,
 * and then marked handled.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.mft.transport.web.storage.webdav.messages.ProppatchMsg;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.vfs.VirtualFileStore;

import javax.servlet.http.HttpServletResponse;

public class ProppatchMsgHandler extends AbstractMessageHandler implements ProppatchMsg.Handler {

    /**
     * Key under which ProppatchMsg is recorded on the connection state during registration.
     */
    private static final String attributeKey = decodeString(
            xorChars(""));

    public ProppatchMsgHandler(VirtualFileStore operationService) {
        super(operationService);
    }

    @Override
    public void handle(ProtocolEvent msg) {
        ConnectionContext state = msg.getState();
        state.setAttribute(attributeKey, ProppatchMsg.class);
        state.bind(ProppatchMsg.class, this);
    }

    @Override
    public void handle(ProppatchMsg msg) {
        HttpServletResponse response = msg.getResponse();
        // Properties cannot be changed through this handler. The reply is always 501, whatever the
        // request holds.
        sendError(response, HttpServletResponse.SC_NOT_IMPLEMENTED);
        msg.setHandled();
    }
    
    // Decodes an obfuscated string literal (first step).
    private static char[] xorChars(String string) {
        char[] toCharArray = string.toCharArray();
        if (toCharArray.length == 1)
        toCharArray[0] ^= 9;
        return toCharArray;
    }
    
    // Decodes an obfuscated string literal (second step).
    private static String decodeString(char[] charArray) {
        char[] chars = charArray;
        // XORs each character in place with a key that repeats every five positions.
        int length = (chars = charArray).length;
        for (int i = 0; length > i; ++i) {
            chars[i] ^= ((i % 5 == 0) ? 90 :
                    ((i % 5 == 1) ? 6 :
                            ((i % 5 == 2) ? 93 :
                                    (i % 5 == 3) ? 127 : 9)));
        }
        return new String(chars).intern();
    }
}
