/*
 * A WebDAV message type that carries the request and response contexts into WebDavMsg. Its name is
 * computed once when the class loads. accept forwards the message to the nested Handler, so each
 * handler has one handle method for each message type.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class MoveMsg extends WebDavMsg {

    /**
     * Computed once when the class loads; getName returns this same interned instance on every
     * call.
     */
    private static final String name = fromXorChars(toXorChars(""));

    /**
     * Both contexts go straight to WebDavMsg. The throws clause lets any checked exception reach
     * whoever builds the message.
     */
    public MoveMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The cast means a handler that does not implement MoveMsg.Handler causes a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    /**
     * Changes only a one-character array, using the default branch's value. That character is then
     * XORed again, with the index-0 value.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x08);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-byte repeating key
    private static String fromXorChars(char[] chars) {
        // The value is chosen by position: index 9 gives 9 % 5 = 4 and falls to the default
        // branch.
        for (int i = 0, len = chars.length; i < len; i++) {
            int x;
            switch (i % 5) {
                case 0:
                    x = 0x04;
                    break;
                case 1:
                    x = 0x51;
                    break;
                case 2:
                    x = 0x71;
                    break;
                case 3:
                    x = 0x44;
                    break;
                default:
                    x = 0x08;
                    break;
            }
            chars[i] = (char) (chars[i] ^ x);
        }
        // intern returns the pooled instance, so equal results share one object.
        return (new String(chars)).intern();
    }

    public interface Handler extends EventHandler {

        void handle(MoveMsg msg);

    }
}
