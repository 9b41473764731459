/*
 * Asks to delete one or more user accounts, with a flag that says whether accounts owned by them
 * go too. User ids come from a multi-valued parameter and the flag from a boolean parameter.
 * getParametersString formats both into one template. Validation uses a plain Validator, and
 * accept passes the message to the nested Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

import java.util.Arrays;

public class DeleteUserMsg extends BaseUserMsg<Validator<DeleteUserMsg>> {

    /**
     * Index 0 is the message name, index 1 names the flag parameter, index 2 is the format
     * template for getParametersString, and index 3 names the user-ids parameter.
     */
    private static final String[] userStrings = { decodeString(toXorChars("")),
                                                  decodeString(toXorChars("")),
                                                  decodeString(toXorChars("")),
                                                  decodeString(toXorChars("")) };

    public DeleteUserMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return userStrings[0];
    }

    @Override
    public String getParametersString() {
        // The template receives two arguments in order: the bracketed id list and the flag as a
        // Boolean. Ids u1 and u2 with the flag unset give "[u1, u2]" and false.
        return String.format(userStrings[2], Arrays.toString(getUserIds()), Boolean.valueOf(isDeleteOwnedAccounts()));
    }

    public String[] getUserIds() {
        // A missing parameter yields an empty array, which the format call prints as "[]".
        return requestContext.getParameters(userStrings[3], new String[0]);
    }

    public boolean isDeleteOwnedAccounts() {
        // getParameterBoolean turns the named request parameter into a boolean for the
        // owned-accounts option.
        return requestContext.getParameterBoolean(userStrings[1]);
    }

    @Override
    protected void validate(Validator<DeleteUserMsg> validator, ResponseResult result) {
        validator.validate(this, result);
    }

    /**
     * The handler must implement the nested Handler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    private static char[] toXorChars(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1)
            buf[0] = (char) (buf[0] ^ 0x50);
        return buf;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] buf) {
        for (int i = 0, end = buf.length; end > i; i++) {
            // Masks cycle through 0x3D, 0x6A, 0x46, 0x1E, 0x50. For example, index 6 gives 6 % 5 =
            // 1 and mask 0x6A.
            buf[i] = (char) (buf[i] ^ getMask(i));
        }
        return new String(buf).intern();
    }

    private static int getMask(int mod) {
        switch (mod % 5) {
            case 0 : return 0x3D;
            case 1 : return 0x6A;
            case 2 : return 0x46;
            case 3 : return 0x1E;
            default: return 0x50;
        }
    }

    public interface Handler extends EventHandler {

        void handle(DeleteUserMsg msg);
    }
}
