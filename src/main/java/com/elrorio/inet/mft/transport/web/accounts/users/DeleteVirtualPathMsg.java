/*
 * Represents a request to delete one or more virtual paths. The name and the prefix of the
 * parameter summary come from a small string table that is built once when the class loads, and
 * the path ids are read from the request each time they are asked for. Validation passes this
 * message back to the validator, so its DeleteVirtualPathMsg overload runs. Dispatch casts the
 * handler to the nested Handler interface before calling it.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

import java.util.Arrays;

public class DeleteVirtualPathMsg extends BaseVirtualPathMsg<VirtualPathValidator<DeleteVirtualPathMsg>> {

    /**
     * Filled once in the static block: index 0 is the name, 1 the prefix of the parameter summary,
     * and 2 the request parameter that carries the path ids.
     */
    private static final String[] strings;
    static {
        strings = new String[]{
                decodeString((toXorChars("")))
                ,decodeString((toXorChars("")))
                ,decodeString((toXorChars("")))
        };
    }

    public DeleteVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[1] + Arrays.toString(getPathIds());
    }

    /**
     * Returns every value of the multi-valued id parameter, or an empty array when it is absent,
     * so getParametersString then prints "[]" rather than failing.
     */
    public String[] getPathIds() {
        return requestContext.getParameters(strings[2], new String[0]);
    }

    @Override
    protected void validate(VirtualPathValidator<DeleteVirtualPathMsg> validator, ResponseResult responseResult) {
        validator.validate(this, responseResult);
    }

    @Override
    protected void accept(EventHandler o) {
        // Throws ClassCastException if the supplied handler does not implement the nested Handler.
        Handler.class.cast(o).handle(this);
    }

    interface Handler extends EventHandler {
        void handle(DeleteVirtualPathMsg msg);
    }




    /**
     * A one-char input is XORed with 50 here and then with 9 at index 0 in decodeString, a net XOR
     * of 59; longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String src) {
        char[] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 50;
        }

        return chars;
    }

    /**
     * XORs each char with a mask picked by its index mod 5, so index 7 uses the mask for 2, which
     * is 75; interning makes equal results share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            final char aChar = chars[i];
            final int option = i % 5;
            int mask;
            switch (option) {
                case 0:mask = 9;
                    break;
                case 1:mask = 6;
                    break;
                case 2:mask = 75;
                    break;
                case 3:mask = 106;
                    break;
                default:mask = 50;
            }
            chars[i] = (char)(aChar^mask);
        }
        return new String(chars).intern();
    }
}
