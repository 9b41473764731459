/*
 * Turns the add-virtual-path message into an edit message by supplying its own name, validation
 * call and handler type, while every field read stays with the parent. The name is built once at
 * class load from a literal by a position-based XOR. Validation passes this message so the
 * overload chosen is the one that best fits EditVirtualPathMsg. The nested Handler does not extend
 * EventHandler.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class EditVirtualPathMsg extends AddVirtualPathMsg {

    private static final String string;
    static {
        string = decodeString(toXorChars(""));
    }

    public EditVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return string;
    }

    @Override
    protected void validate(VirtualPathValidator<? extends AddVirtualPathMsg> validator, ResponseResult responseResult) {
        validator.validate(this, responseResult);
    }

    @Override
    protected void accept(EventHandler o) {
        // Throws ClassCastException unless the object implements the Handler declared in this
        // class.
        Handler.class.cast(o).handle(this);
    }

    public interface Handler {
        void handle(EditVirtualPathMsg msg);
    }




    /**
     * For a one-char input the char is XORed with 8 here and then with 121 at index 0 in
     * decodeString.
     */
    private static char[] toXorChars(String src) {
        char[] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 8;
        }

        return chars;
    }

    /**
     * Each char is XORed with the mask for its index mod 5 (121, 49, 105, 77, 8 in turn), so index
     * 6 uses 49.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            final char aChar = chars[i];
            final int option = i % 5;
            int mask;
            switch (option) {
                case 0:mask = 121;
                    break;
                case 1:mask = 49;
                    break;
                case 2:mask = 105;
                    break;
                case 3:mask = 77;
                    break;
                default:mask = 8;
            }
            chars[i] = (char)(aChar^mask);
        }
        return new String(chars).intern();
    }
}
