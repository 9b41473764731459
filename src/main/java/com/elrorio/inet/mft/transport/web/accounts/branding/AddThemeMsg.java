/*
 * Carries a request to add a branding theme, using the theme-name, domain and logo accessors it
 * inherits from BaseThemeMsg. It reports a fixed message name and hands itself to an
 * AddThemeMsg.Handler. Validation goes to a Validator that records errors on the response result,
 * so a handler calls validate before it reads getResult().isError().
 */
package com.elrorio.inet.mft.transport.web.accounts.branding;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class AddThemeMsg extends BaseThemeMsg {

    //region AddThemeMsg.Handler
    public interface Handler extends EventHandler {
        /**
         * ManageBrandingHandler implements this, and accept calls it once the message is
         * dispatched.
         */
        void handle(AddThemeMsg msg);
    }
    //endregion

    private static final String NAME;

    static {
        // Resolved once when the class loads, so getName returns the same interned instance for
        // every message.
        NAME = decode(toChars(""));
    }

    public AddThemeMsg(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected void validate(Validator validator) {
        // Findings are written to the response result rather than returned, and the caller reads
        // them from there afterwards.
        validator.validate(this, responseContext.getResult());
    }

    /**
     * The handler passed in must implement AddThemeMsg.Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toChars(String s) {
        // Only a one-character string is masked here; longer or empty strings pass through
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    // Restores an obfuscated string constant.
    private static String decode(char[] chars) {
        // Each char is XORed in place with a key picked by position modulo 5, so position 5 reuses
        // the key of position 0; interning lets equal results share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 0x6b;
                break;
            case 1:
                key = 0x1c;
                break;
            case 2:
                key = 0x42;
                break;
            case 3:
                key = 0x07;
                break;
            default:
                key = 0x66;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
