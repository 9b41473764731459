/*
 * Carries a change-password request: a new password and its confirmation, both read from request
 * parameters as char arrays, plus the user id from BaseUserMsg. A PasswordValidator checks the
 * message through validate. accept sends it to a Handler, which ChangePasswordHandler implements,
 * by casting the handler it is given.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class ChangePasswordMsg extends BaseUserMsg<PasswordValidator<ChangePasswordMsg>> {

    /**
     * Index 0 and index 1 name the password and confirmation parameters, and index 2 is the
     * message name returned by getName.
     */
    private static final String[] paramStrings = { decodeString(toXorChars("")),
                                                   decodeString(toXorChars("")),
                                                   decodeString(toXorChars("")) };

    public ChangePasswordMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return paramStrings[2];
    }

    public char[] getPassword() {
        // A missing parameter falls back to a non-null default, so the returned array is never
        // null. Each call builds a new array.
        return requestContext.getParameter(paramStrings[0], "").toCharArray();
    }

    public char[] getPasswordConfirm() {
        return requestContext.getParameter(paramStrings[1], "").toCharArray();
    }

    @Override
    protected void validate(PasswordValidator validator, ResponseResult result) {
        validator.validate(this, result);
    }

    /**
     * Double dispatch: the handler passed in must implement Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    private static char[] toXorChars(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1)
            buf[0] = (char) (buf[0] ^ 0x29);
        return buf;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] buf) {
        for (int i = 0, end = buf.length; end > i; i++) {
            // Masks cycle through 0x72, 0x20, 0x50, 0x52, 0x29. For example, index 3 gives 3 % 5 =
            // 3 and mask 0x52.
            buf[i] = (char) (buf[i] ^ getMask(i));
        }
        return new String(buf).intern();
    }

    private static int getMask(int mod) {
        switch (mod % 5) {
            case 0 : return 0x72;
            case 1 : return 0x20;
            case 2 : return 0x50;
            case 3 : return 0x52;
            default: return 0x29;
        }
    }

    public interface Handler extends EventHandler {

        void handle(ChangePasswordMsg msg);
    }
}
