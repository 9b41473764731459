/*
 * Message for the user list page that carries the request and response contexts through
 * BaseUserMsg. Its name comes from a constant decoded once at class load, and it reports no
 * parameters. Validation is delegated to the supplied validator, and dispatch casts the event
 * handler to Handler, which ManageUsersHandler implements.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class ManageUsersMsg extends BaseUserMsg<Validator<ManageUsersMsg>> {

    /**
     * Decoded once when the class loads and returned unchanged by getName.
     */
    private static final String messageName = decodeString(toXorChars(""));

    public ManageUsersMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return messageName;
    }

    @Override
    public String getParametersString() {
        // Always an empty parameter string, because this message carries no form fields of its
        // own.
        return "";
    }

    public void getSortOrder() {
    }

    @Override
    protected void validate(Validator<ManageUsersMsg> validator, ResponseResult responseResult) {
        // The validator records its findings in the given response result.
        validator.validate(this, responseResult);
    }

    /**
     * The cast requires the handler to implement Handler and throws ClassCastException otherwise.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public static interface Handler extends EventHandler {

        void handle(ManageUsersMsg usersMsg);
    }


    /**
     * String decoding utils.
     *
     */

    private static char[] toXorChars(String string) {
        // Returns the characters, XORing the single character of a one-character string with a
        // fixed constant.
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '\\';

        return chars;
    }

    /**
     * XORs each character in place with a key cycling through five values by position, then
     * interns the result.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 2; break;
                case 1: key = 39; break;
                case 2: key = 67; break;
                case 3: key = 117; break;
                default: key = 92;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
