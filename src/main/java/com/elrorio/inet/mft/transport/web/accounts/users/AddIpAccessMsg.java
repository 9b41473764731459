/*
 * Carries a request that holds a mask read from one request parameter. The same mask, prefixed by
 * a fixed table entry, forms the message's parameter string. Validation goes to an
 * IpAccessValidator, and delivery goes to a handler that implements the nested Handler interface.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class AddIpAccessMsg extends BaseUserMsg<IpAccessValidator<? extends AddIpAccessMsg>> {

    /**
     * Three entries: 0 is the mask parameter name, 1 the message name and 2 the prefix used by
     * getParametersString.
     */
    static private final String[] strings = {decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    public AddIpAccessMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    /**
     * Joins the fixed prefix with the mask, re-reading the request on every call.
     */
    @Override
    public String getParametersString() {
        return strings[2] + getMask();
    }

    /**
     * Uses the one-argument getParameter, so unlike the string getters of the other messages no
     * empty-string default is given.
     */
    public String getMask() {
        return requestContext.getParameter(strings[0]);
    }

    @Override
    protected void validate(IpAccessValidator validator, ResponseResult responseResult) {
        validator.validate(this, responseResult);
    }

    /**
     * Throws ClassCastException if the handler does not implement Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Only single-character input is altered, by XOR with 0x7b; any other input is returned as its
     * plain character array.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    // Decodes an entry of the string table with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        // Overwrites the input array, with the key chosen by position modulo 5; for example,
        // positions 3 and 8 (8 % 5 = 3) both use 59.
        for (int i = 0; (length = length) > i; i++) {
            char[] current = buffer;
            int index = i;
            char c = current[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 123;
                    break;
            }
            current[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }

    /**
     * Package-private, so handlers for this message must be declared inside this package.
     */
    interface Handler extends EventHandler {

        public void handle(AddIpAccessMsg event);
    }
}
