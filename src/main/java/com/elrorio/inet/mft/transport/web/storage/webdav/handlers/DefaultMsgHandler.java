/*
 * Answers every DefaultMsg with HTTP 501 Not Implemented. handle(ProtocolEvent) stores DefaultMsg
 * on the connection context under two attribute names and binds this handler to that class.
 * handle(DefaultMsg) then only writes the error status and never uses the file store passed to the
 * constructor.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.DefaultMsg;
import com.elrorio.inet.vfs.VirtualFileStore;

import javax.servlet.http.HttpServletResponse;

public class DefaultMsgHandler extends AbstractMessageHandler implements DefaultMsg.Handler {

    /**
     * Built once at class load by passing each literal through xorChars and then decodeString;
     * indexes 0 and 1 are each used by one registration step.
     */
    private static final String[] attributeNames = {decodeString(xorChars("")), decodeString(xorChars(""))};

    public DefaultMsgHandler(VirtualFileStore operationService) {
        super(operationService);
    }

    public void handle(ProtocolEvent protocolEvent) {
        ConnectionContext state = protocolEvent.getState();

        // Each attribute write is followed by a bind of the same class to this handler, so the
        // second bind repeats the first.
        state.setAttribute(attributeNames[0], DefaultMsg.class);
        state.bind(DefaultMsg.class, this);

        state.setAttribute(attributeNames[1], DefaultMsg.class);
        state.bind(DefaultMsg.class, this);
    }

    public void handle(DefaultMsg msg) {
        HttpServletResponse response = msg.getResponse();
        // The reply does not depend on the request path, headers or body.
        sendError(response, HttpServletResponse.SC_NOT_IMPLEMENTED);
    }

    // Decodes the obfuscated string constants of this class.
    private static char[] xorChars(String raw) {
        char[] chars = raw.toCharArray();
        // Only a one-character input is altered here, by XOR with 2; longer inputs reach
        // decodeString unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 2);
        }
        return chars;
    }

    private static String decodeString(char[] buf) {
        for (int i = 0, len = buf.length; i < len; i++) {
            // key(i) repeats every five positions, so positions 0 and 5 get the same key.
            buf[i] = (char) (buf[i] ^ key(i));
        }
        // intern() makes equal results share one String instance.
        return new String(buf).intern();
    }

    private static int key(int i) {
        // Example: i = 7 gives 7 % 5 = 2 and so key 87, while i = 4 or 9 gives 2; the loop index
        // is never negative, so default is reached only together with case 4.
        switch (i % 5) {
            case 0:
                return 123;
            case 1:
                return 75;
            case 2:
                return 87;
            case 3:
                return 39;
            case 4:
            default:
                return 2;
        }
    }

}
