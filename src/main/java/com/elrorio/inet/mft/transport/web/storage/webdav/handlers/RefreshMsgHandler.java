/*
 * Answers refresh messages by rendering an applet view, named by the first shared string, directly
 * to the servlet response. Registration binds this handler to the connection context. The message
 * is marked handled only after render returns normally.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.mft.transport.web.storage.webdav.messages.RefreshMsg;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.vfs.VirtualFileStore;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RefreshMsgHandler extends AbstractMessageHandler implements RefreshMsg.Handler {
    
    /**
     * Index 0 names the applet view to render, and index 1 is the context attribute key used at
     * registration.
     */
    private static final String[] decodedStrings = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars("")),
    };
    
    public RefreshMsgHandler(VirtualFileStore operationService) {
        super(operationService);
    }
    
    @Override
    public void handle(ProtocolEvent msg) {
        ConnectionContext state = msg.getState();
        state.setAttribute(decodedStrings[1], RefreshMsg.class);
        state.bind(RefreshMsg.class, this);
    }
    
    @Override
    public void handle(RefreshMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        // createAppletView is inherited. Its view writes the whole response, and this handler adds
        // no status or headers of its own.
        createAppletView(decodedStrings[0], msg).render(request, response);
        msg.setHandled();
    }
    
    
    // Decodes an obfuscated string literal (first step).
    private static char[] xorChars(String string) {
        char[] toCharArray = string.toCharArray();
        if (toCharArray.length == 1)
        toCharArray[0] ^= 58;
        return toCharArray;
    }
    
    // Decodes an obfuscated string literal (second step).
    private static String decodeString(char[] charArray) {
        char[] chars = charArray;
        int length = (chars = charArray).length;
        // Each character is XORed in place, with the key cycling every five positions.
        for (int i = 0; length > i; ++i) {
            chars[i] ^= ((i % 5 == 0) ? 47 :
                    ((i % 5 == 1) ? 30 :
                            ((i % 5 == 2) ? 107 :
                                    (i % 5 == 3) ? 71 : 58)));
        }
        return new String(chars).intern();
    }
}
