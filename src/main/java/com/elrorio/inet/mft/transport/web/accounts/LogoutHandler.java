/*
 * Registers itself as the logout handler on each connection, then handles each logout by
 * invalidating the HTTP session and redirecting. The redirect target comes from the branding theme
 * on the request when one exists, and otherwise from a string attribute stored on the connection.
 * If neither gives a valid string, DEFAULT_URL is used. The target is always worked out before the
 * session is invalidated.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.subsystems.ThemeRequestParser;
import com.elrorio.inet.mft.transport.web.filter.UrlBrandingFilter;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.util.StringTools;

/**
 * Handles logout event and binds the message
 */
public class LogoutHandler implements TransferEventHandler, LogoutMsg.Handler {


private static final String DEFAULT_URL = "";

     /**
      * These two keys are built once at class load. Index 1 names the attribute set to
      * LogoutMsg.class at registration, and index 0 is read back later as the stored redirect URL.
      */
     private static final String[] ATTRIBUTE_KEYS = {
                                                         xorChars(toCharBuffer("")),
                                                         xorChars(toCharBuffer(""))
                                                         };


    public void handle(ProtocolEvent event) {
        ConnectionContext ctxt = event.getState();
        ctxt.setAttribute(ATTRIBUTE_KEYS[1], LogoutMsg.class);
        ctxt.bind(LogoutMsg.class, this);
    }


    public void handle(LogoutMsg msg) {
        String path = getRedirectUrl(msg);
        msg.getRequest().getSession().invalidate();
        new RedirectView(path).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }


    private String getRedirectUrl(LogoutMsg msg) {
        WebTheme theme = UrlBrandingFilter.getTheme(msg.getRequest());

        // A theme takes priority over the connection attribute. The cast throws ClassCastException
        // if that attribute holds something other than a String.
        String url = theme != null
                ? new ThemeRequestParser().encodeThemePath(msg.getDomain().getName(), theme)
                : (String) msg.getConnection().getAttribute(ATTRIBUTE_KEYS[0]);

        return StringTools.isValidString(url) ? url : DEFAULT_URL;
    }

    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0]  = (char)(chars[0] ^ 0x19);
        }
        return chars;
    }


    private static String xorChars(char[] fromChars) {
        char[] chars = fromChars;
        // This uses the same five-position cycle as the other helpers, with keys 0x0b, 0x63, 0x39,
        // 0x43 and 0x19 for i % 5 equal to 0 through 4. For example, index 6 gives 6 % 5 = 1 and
        // so uses 0x63.
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            switch (i % 5) {
            case 0:
                c  = (char) (c  ^ 0xb);
                break;
            case 1:
                c  = (char) (c  ^ 0x63);
                break;
            case 2:
                c  = (char) (c  ^ 0x39);
                break;
            case 3:
                c  = (char) (c  ^ 0x43);
                break;
            default:
                c  = (char) (c  ^ 0x19);
                break;
            }
            chars[i] = c;
        }
        return (new String(chars)).intern();
    }

}
