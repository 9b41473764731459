/*
 * Carries a request to replace one IP access mask of a user. The mask id and the replacement value
 * are read from request parameters each time they are asked for. The name, both parameter keys and
 * a two-slot format for the summary come from a string table built at class load.
 * IpAccessValidator's EditIpAccessMsg overload checks that the mask exists and that the new value
 * is valid, and dispatch goes to the nested Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class EditIpAccessMsg extends BaseUserMsg<IpAccessValidator<EditIpAccessMsg>> {

    /**
     * Index 0 is the name, 1 and 2 the parameter keys for the mask id and the new value, and 3 the
     * format used by getParametersString.
     */
    private static final String[] strings;
    static {
        strings = new String[]{
                decodeString((toXorChars("")))
                ,decodeString((toXorChars("")))
                ,decodeString((toXorChars("")))
                ,decodeString((toXorChars("")))
        };
    }

    public EditIpAccessMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The format receives the mask id as its first argument and the new value as its second.
        return String.format(strings[3], getMaskId(), getNewValue());
    }

    public String getMaskId() {
        // Defaults to "", so IpAccessValidator's lookup gets a non-null id when the parameter is
        // missing.
        return requestContext.getParameter(strings[1],"");
    }

    public String getNewValue() {
        return requestContext.getParameter(strings[2]);
    }

    @Override
    protected void validate(IpAccessValidator<EditIpAccessMsg> validator, ResponseResult responseResult) {
        validator.validate(this, responseResult);
    }

    @Override
    protected void accept(EventHandler o) {
        // Throws ClassCastException if the handler does not implement EditIpAccessMsg.Handler.
        Handler.class.cast(o).handle(this);
    }

    interface Handler extends EventHandler {
        void handle(EditIpAccessMsg msg);
    }





    /**
     * For a one-char input the char is XORed with 3 here and then with 10 at index 0 in
     * decodeString.
     */
    private static char[] toXorChars(String src) {
        char[] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 3;
        }

        return chars;
    }

    /**
     * The mask repeats every five chars (10, 67, 124, 97, 3), so chars 0 and 5 are both XORed with
     * 10.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            final char aChar = chars[i];
            final int option = i % 5;
            int mask;
            switch (option) {
                case 0:mask = 10;
                    break;
                case 1:mask = 67;
                    break;
                case 2:mask = 124;
                    break;
                case 3:mask = 97;
                    break;
                default:mask = 3;
            }
            chars[i] = (char)(aChar^mask);
        }
        return new String(chars).intern();
    }
}
