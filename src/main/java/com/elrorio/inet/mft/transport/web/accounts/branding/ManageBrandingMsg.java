/*
 * Carries a request for the theme management page. Its submitted button decides whether
 * ManageBrandingHandler redirects to the add page, forwards for deletion or lists the account's
 * themes. It reports a fixed name, returns null for both its parameter string and its domain
 * context, and hands itself to a ManageBrandingMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts.branding;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ManageBrandingMsg extends WebMsg {

    private static final String NAME;

    static {
        // Resolved once at class load and returned by getName for every instance.
        NAME = decode(toChars(""));
    }

    public ManageBrandingMsg(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        // Returns null, whereas the theme messages return a prefix followed by the theme name.
        return null;
    }

    public EventContext getDomain() {
        // Returns null instead of an event context.
        return null;
    }

    /**
     * The handler passed in must implement ManageBrandingMsg.Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 16;
        }
        return chars;
    }

    // Restores an obfuscated string constant.
    private static String decode(char[] chars) {
        // XORs in place with a key chosen by position modulo 5, then interns the string.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 111;
                break;
            case 1:
                key = 102;
                break;
            case 2:
                key = 30;
                break;
            case 3:
                key = 60;
                break;
            default:
                key = 16;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    //region ManageBrandingMsg.Handler
    public interface Handler extends EventHandler {
        /**
         * ManageBrandingHandler implements this to choose between a redirect, a forward and the
         * list page.
         */
        void handle(ManageBrandingMsg msg);
    }
    //endregion
}
