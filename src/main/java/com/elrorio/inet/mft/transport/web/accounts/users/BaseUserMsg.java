/*
 * User-scoped web messages build on this base class. It reads a user id from the request, puts
 * that id into the parameters string, and validates the message through a typed validator. isValid
 * passes the message's own result object to the subclass's validate and then reads success back
 * from that same object, so validators report by changing the result instead of returning a value.
 * The parameter-name constants are built once, at class load, by decodeString.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

abstract class BaseUserMsg<V extends Validator<? extends BaseUserMsg>> extends WebMsg {

    /**
     * Index 0 is the request parameter name for the user id, and index 1 is the prefix written
     * before that id in getParametersString.
     */
    private static final String[] userStrings = { decodeString(toXorChars("")),
                                                  decodeString(toXorChars("")) };

    BaseUserMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getParametersString() {
        return userStrings[1] + getUserId();
    }

    public String getUserId() {
        // Gives null, not a default string, when the parameter is absent, so callers can branch on
        // whether a user id was sent at all.
        return requestContext.getParameter(userStrings[0], null);
    }

    public boolean isValid(V validator) {
        validate(validator, getResult());
        return getResult().isSuccess();
    }

    protected abstract void validate(V validator, ResponseResult result);

    private static char[] toXorChars(String s) {
        // A one-char input gets an extra XOR with 0x3E. Together with the index-0 mask 0x2B
        // applied later, the net key for that char is 0x15.
        char[] buf = s.toCharArray();
        if (buf.length == 1)
            buf[0] = (char) (buf[0] ^ 0x3E);
        return buf;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] buf) {
        for (int i = 0, end = buf.length; end > i; i++) {
            // Each char is XORed in place with the mask picked by its index mod 5, so the five
            // masks repeat: index 7 gives 7 % 5 = 2 and mask 0x26.
            buf[i] = (char) (buf[i] ^ getMask(i));
        }
        // intern() makes each decoded constant share the pooled String instance.
        return new String(buf).intern();
    }

    private static int getMask(int mod) {
        switch (mod % 5) {
            case 0 : return 0x2B;
            case 1 : return 0x0B;
            case 2 : return 0x26;
            case 3 : return 0x1F;
            default: return 0x3E;
        }
    }
}
