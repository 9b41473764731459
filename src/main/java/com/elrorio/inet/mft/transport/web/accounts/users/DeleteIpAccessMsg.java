/*
 * Asks to delete one or more IP access masks for a user. Mask ids are read from a multi-valued
 * request parameter, and the parameters string is a prefix plus the bracketed id list, replacing
 * the inherited user-id form. An IpAccessValidator checks the message, and accept passes it to the
 * nested package-private Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

import java.util.Arrays;

public class DeleteIpAccessMsg extends BaseUserMsg<IpAccessValidator<DeleteIpAccessMsg>> {

    /**
     * Index 0 names the mask-id parameter, index 1 prefixes the id list in getParametersString,
     * and index 2 is the message name.
     */
    private static final String[] paramStrings = { decodeString(toXorChars("")),
                                                   decodeString(toXorChars("")),
                                                   decodeString(toXorChars("")) };

    public DeleteIpAccessMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return paramStrings[2];
    }

    @Override
    public String getParametersString() {
        // With ids 3 and 7 this appends "[3, 7]" after the prefix; with no parameter it appends
        // "[]".
        return paramStrings[1] + Arrays.toString(getMaskIds());
    }

    public String[] getMaskIds() {
        // A new empty array is the default, so the result is never null when the parameter is
        // absent.
        return requestContext.getParameters(paramStrings[0], new String[0]);
    }

    @Override
    protected void validate(IpAccessValidator<DeleteIpAccessMsg> validator, ResponseResult result) {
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
            buf[0] = (char) (buf[0] ^ 0x5B);
        return buf;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] buf) {
        for (int i = 0, end = buf.length; end > i; i++) {
            // Masks cycle through 0x78, 0x43, 0x68, 0x79, 0x5B by index mod 5. For example, index
            // 4 gives mask 0x5B.
            buf[i] = (char) (buf[i] ^ getMask(i));
        }
        return new String(buf).intern();
    }

    private static int getMask(int mod) {
        switch (mod % 5) {
            case 0 : return 0x78;
            case 1 : return 0x43;
            case 2 : return 0x68;
            case 3 : return 0x79;
            default: return 0x5B;
        }
    }

    interface Handler extends EventHandler {

        void handle(DeleteIpAccessMsg msg);
    }
}
