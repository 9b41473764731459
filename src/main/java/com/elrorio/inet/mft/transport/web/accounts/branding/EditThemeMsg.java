/*
 * Carries a request to edit an existing theme, reusing the name, domain and logo accessors from
 * BaseThemeMsg. ManageBrandingHandler validates it and, on save, builds a new WebTheme from the
 * submitted values and posts it. Otherwise it renders an edit page filled from a fresh lookup of
 * the named theme in the domain.
 */
package com.elrorio.inet.mft.transport.web.accounts.branding;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class EditThemeMsg extends BaseThemeMsg {

    //region EditThemeMsg.Handler
    public interface Handler {
        /**
         * ManageBrandingHandler implements this, and accept reaches it through a cast.
         */
        void handle(EditThemeMsg msg);
    }
    //endregion

    private static final String NAME;

    static {
        // Resolved once at class load and shared by every instance through getName.
        NAME = decode(toChars(""));
    }

    public EditThemeMsg(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected void validate(Validator validator) {
        // Errors go onto the response result, and the handler checks isError right after this
        // call.
        validator.validate(this, responseContext.getResult());
    }

    /**
     * Throws ClassCastException if the handler does not implement EditThemeMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 15;
        }
        return chars;
    }

    // Restores an obfuscated string constant.
    private static String decode(char[] chars) {
        // Keys cycle by position modulo 5, and the decoded string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 78;
                break;
            case 1:
                key = 102;
                break;
            case 2:
                key = 17;
                break;
            case 3:
                key = 126;
                break;
            default:
                key = 15;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
