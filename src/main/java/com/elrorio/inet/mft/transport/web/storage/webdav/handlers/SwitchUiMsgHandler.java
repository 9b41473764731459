/*
 * Handles a switch message: it closes the current request session and renders an internal resource
 * view that holds the authenticated user's domain, username and password. The ProtocolEvent
 * handler stores SwitchUiMsg on the connection state and binds this object as its handler. That
 * binding is how a later SwitchUiMsg reaches handle(SwitchUiMsg), which marks the message handled
 * once the view has rendered.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.event.AbstractEvent;

public class SwitchUiMsgHandler extends AbstractMessageHandler implements SwitchUiMsg.Handler {

    /**
     * Six strings, built once when the class loads. Index 3 names the view resource, and indices
     * 0, 2, 4 and 5 are model keys. Index 1 is used both as a connection attribute key and as a
     * model value.
     */
    private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};

    /**
     * The store is handed to AbstractMessageHandler and this class keeps no copy of it.
     */
    public SwitchUiMsgHandler(VirtualFileStore store) {
        super(store);
    }

    public void handle(ProtocolEvent event) {
        ConnectionContext state = event.getState();
        state.setAttribute(strings[1], SwitchUiMsg.class);
        // Maps SwitchUiMsg to this instance on the connection state, next to the attribute set on
        // the line above.
        state.bind(SwitchUiMsg.class, this);
    }

    public void handle(SwitchUiMsg msg) {
        boolean loopBreak = AbstractMessageHandler.loopBreakFlag;
            RequestContext requestContext = msg.getRequestContext();
        // The token is taken before closeSession, so the view is filled from the session that is
        // being closed. A null token fails at the first addObject, before anything is rendered.
        AuthToken authentication = requestContext.getAuthentication();
        requestContext.closeSession();

        View view = new InternalResourceView(strings[3]);
        view.addObject(strings[5], authentication.getDomain());
        view.addObject(strings[0], authentication.getUsername());
        view.addObject(strings[4], authentication.getPassword());
        view.addObject(strings[2], strings[1]);
        view.render(msg.getRequest(), msg.getResponse());

        // This runs only after render returns, so if render throws, the message is left unhandled.
        msg.setHandled();
        if (AbstractEvent.flipped) {
            AbstractMessageHandler.loopBreakFlag = !loopBreak;
        }
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x65);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-byte repeating key
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int x;
            switch (i % 5) {
                case 0:
                    x = 0x6D;
                    break;
                case 1:
                    x = 0xB;
                    break;
                case 2:
                    x = 0x45;
                    break;
                case 3:
                    x = 0x2E;
                    break;
                default:
                    x = 0x65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ x);
        }
        return (new String(chars)).intern();
    }
}
