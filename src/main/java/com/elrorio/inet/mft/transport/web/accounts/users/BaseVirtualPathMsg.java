/*
 * Builds on the user message by adding a path id read from the request. It replaces the inherited
 * parameters string with one built from the path id alone, so the user id drops out of that
 * string. Validation keeps the inherited pattern: the subclass fills the shared result, and
 * isValid reports its success flag. Its name constants come from the same index-mod-5 XOR routine
 * with its own mask cycle.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;

abstract class BaseVirtualPathMsg<V extends Validator<? extends BaseVirtualPathMsg>> extends BaseUserMsg<V> {

    /**
     * Hides the base-class field of the same name. Index 0 names the path-id parameter, and index
     * 1 is the prefix for that id in getParametersString.
     */
    private static final String[] userStrings = { decodeString(toXorChars("")),
                                                  decodeString(toXorChars("")) };

    BaseVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getParametersString() {
        return userStrings[1] + getPathId();
    }

    public String getPathId() {
        // Falls back to a default instead of null when the parameter is missing, unlike getUserId
        // in the base class.
        return requestContext.getParameter(userStrings[0], "");
    }

    @Override
    public boolean isValid(V validator) {
        // Repeats the base steps: validate writes into getResult(), and the boolean is read from
        // that same result afterwards.
        validate(validator, getResult());
        return getResult().isSuccess();
    }

    @Override
    protected abstract void validate(V validator, ResponseResult result);

    private static char[] toXorChars(String s) {
        char[] buf = s.toCharArray();
        // One-char inputs get an extra XOR with 0x78 before decodeString runs.
        if (buf.length == 1)
            buf[0] = (char) (buf[0] ^ 0x78);
        return buf;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] buf) {
        for (int i = 0, end = buf.length; end > i; i++) {
            // The mask cycle here is 0x3C, 0x31, 0x22, 0x46, 0x78. For example, index 6 maps to 6
            // % 5 = 1 and mask 0x31.
            buf[i] = (char) (buf[i] ^ getMask(i));
        }
        return new String(buf).intern();
    }

    private static int getMask(int mod) {
        switch (mod % 5) {
            case 0 : return 0x3C;
            case 1 : return 0x31;
            case 2 : return 0x22;
            case 3 : return 0x46;
            default: return 0x78;
        }
    }
}
