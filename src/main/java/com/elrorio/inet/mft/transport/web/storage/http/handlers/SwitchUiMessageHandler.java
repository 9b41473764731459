/*
 * Switches a logged-in user to another interface. It reads the current authentication, closes the
 * session and forwards to an internal resource. The previous domain, username and password are
 * attached to the view along with a marker entry. The handler is registered on the connection
 * state under the same key that the marker carries.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SwitchUiMessageHandler extends AbstractMessageHandler implements SwitchUiMsg.Handler {

    private static final String[] strings = {
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))
    };

    public SwitchUiMessageHandler(VirtualFileStore operationService) {
        super(operationService);
    }

    @Override
    public void handle(ProtocolEvent e) {
        ConnectionContext state = e.getState();
        state.setAttribute(strings[1], SwitchUiMsg.class);
        state.bind(SwitchUiMsg.class, this);
    }

    @Override
    public void handle(SwitchUiMsg message) {
        RequestContext reqCtx = message.getRequestContext();
        // The token is read before closeSession, and its domain, username and password are used
        // after the session is closed.
        AuthToken oldLogin = reqCtx.getAuthentication();
        reqCtx.closeSession();
        View uiInfo = new InternalResourceView(strings[3]);
        uiInfo.addObject(strings[2], oldLogin.getDomain());
        uiInfo.addObject(strings[4], oldLogin.getUsername());
        uiInfo.addObject(strings[5], oldLogin.getPassword());
        // The value here is the same key that handle(ProtocolEvent) uses as the connection
        // attribute name for SwitchUiMsg.
        uiInfo.addObject(strings[0], strings[1]);
        uiInfo.render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    /**
     * XORs the character with a fixed key only when the input has one character.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length==1) {
            chars[0]^=32;
        }
        return chars;
    }

    /**
     * XORs each character with a key picked by index modulo 5, then returns the interned string.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, len = chars.length; i<len; i++) {
            chars[i]^=(i%5==0)?51:(i%5==1)?85:(i%5==2)?85:(i%5==3)?78:32;
        }

        return new String(chars).intern();
    }
}
