/*
 * Registers itself on a connection as the handler for KeywordRequest messages, then answers each
 * one by forwarding to an internal view whose path carries the keyword. handle has to run first.
 * It records the KeywordRequest class under keys[0] on the connection and binds that class to this
 * controller, which implements the KeywordRequestHandler that KeywordRequest.accept casts to.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.AbstractMessageHandler;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.ConnectionContext;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class KeywordRequestController extends AbstractMessageHandler implements KeywordRequestHandler {

    private static final String[] keys = new String[]{fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))};

    public KeywordRequestController(VirtualFileStore vfs) {
        super(vfs);
    }

    public void handle(ProtocolEvent event) {
        ConnectionContext connectionContext = event.getState();
        connectionContext.setAttribute(keys[0], KeywordRequest.class);
        connectionContext.bind(KeywordRequest.class, this);
    }

    public void handleKeywordRequest(KeywordRequest request) {
        TagFormatter formatter = new DefaultTagFormatter();
        // The keyword first goes through joinTags, so a keyword holding a space is wrapped in
        // double quotes, and is then URL-encoded as UTF-8: dark blue becomes "dark blue" and then
        // %22dark+blue%22. An empty keyword encodes to nothing. keys[2] starts the format pattern.
        String keyword = String.format(keys[2] + "%s", URLEncoder.encode(formatter.joinTags(request.getKeyword()), StandardCharsets.UTF_8));
        // keys[1] is the view path prefix, and the keys[2]-prefixed encoded keyword follows it.
        InternalResourceView view = new InternalResourceView(keys[1] + keyword);
        view.render(request.getRequest(), request.getResponse());
        // Set only after render returns, so a render that throws leaves the request unmarked.
        request.setHandled();
    }

    // Restores the masked string constants.
    private static char[] toXorChars(String s) {
        // Only a one-character string gets an extra XOR on its single char; empty and longer
        // strings come back as an unchanged copy from toCharArray.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    /**
     * Changes the array in place, XORing the char at index i with the mask chosen by i % 5, so the
     * masks repeat every five positions; the result is interned.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 1;
                    break;
                case 1:
                    mask = 104;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 16;
                    break;
                default:
                    mask = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
