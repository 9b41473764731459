/*
 * Carries a request to delete one or more themes in a single submission. Besides the inherited
 * accessors, it reads every value of a multi-valued request parameter as a theme name. Its message
 * name and that parameter's name live together in one array and are picked by index.
 * ManageBrandingHandler validates the message once, then deletes each listed name in turn.
 */
package com.elrorio.inet.mft.transport.web.accounts.branding;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class DeleteThemeMsg extends BaseThemeMsg {

    //region DeleteThemeMsg.Handler
    public interface Handler {
        /**
         * ManageBrandingHandler implements this, and accept casts the generic handler to this type
         * before calling it.
         */
        void handle(DeleteThemeMsg msg);
    }
    //endregion

    private static final String[] VALUES;

    static {
        // Index 0 is returned by getName and index 1 names the parameter that getThemeNames reads,
        // so the order here must match those indexes.
        VALUES = new String[]{decode(toChars("")), decode(toChars(""))};
    }

    public DeleteThemeMsg(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getName() {
        return VALUES[0];
    }

    @Override
    protected void validate(Validator validator) {
        validator.validate(this, responseContext.getResult());
    }

    public String[] getThemeNames() {
        // Supplies an empty array as the fallback value, so the handler's loop can run over the
        // result without a null check.
        return requestContext.getParameters(VALUES[1], new String[0]);
    }

    /**
     * The cast fails with ClassCastException unless the handler implements DeleteThemeMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 18;
        }
        return chars;
    }

    // Restores an obfuscated string constant.
    private static String decode(char[] chars) {
        // Key positions repeat every five characters, and each result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 51;
                break;
            case 1:
                key = 9;
                break;
            case 2:
                key = 89;
                break;
            case 3:
                key = 53;
                break;
            default:
                key = 18;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
