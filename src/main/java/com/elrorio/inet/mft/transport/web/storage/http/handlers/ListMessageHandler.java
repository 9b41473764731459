/*
 * Renders the directory listing. handle(ProtocolEvent) stores attribute keys for ListMsg and
 * RefreshMsg and binds both to this instance on the connection. handle(ListMsg) renders the
 * inherited list view into the response and marks the message handled, without calling the store.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.transport.web.storage.http.messages.ListMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RefreshMsg;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.ConnectionContext;

public class ListMessageHandler extends AbstractMessageHandler implements ListMsg.Handler {

    /**
     * Attribute names: index 1 goes with ListMsg and index 0 with RefreshMsg.
     */
    private static final String[] listStrings = {fromXorChars(toXorChars("")),
                                                 fromXorChars(toXorChars(""))};

    public ListMessageHandler(VirtualFileStore fileStore) {
        super(fileStore);
    }

    public void handle(ProtocolEvent protocolEvent) {
        ConnectionContext connection = protocolEvent.getState();
        connection.setAttribute(listStrings[1], ListMsg.class);
        connection.bind(ListMsg.class, this);
        connection.setAttribute(listStrings[0], RefreshMsg.class);
        connection.bind(RefreshMsg.class, this);
    }

    public void handle(ListMsg msg) {
        createListView(msg).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Only a one-char array changes, XORed with 0x6a, which is this class's index-4 key.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    // Decodes the XOR-obfuscated string constants.
    private static String fromXorChars(char[] chars) {
        // The key is chosen per index by modulo 5. For example, index 8 gives 3 and so key 33.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
