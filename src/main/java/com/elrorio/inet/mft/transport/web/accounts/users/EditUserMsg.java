/*
 * Turns the add-user message into an edit-user message by supplying its own name, validation call
 * and handler type, while every field read stays with the parent. The name is built once at class
 * load by XOR-ing a literal with masks picked by char position. Passing this to the validator
 * makes overload resolution choose, at compile time, the method that best matches EditUserMsg.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class EditUserMsg extends AddUserMsg {

    private static final String string;
    static {
        string = decodeString(toXorChars(""));
    }

    public EditUserMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return string;
    }

    @Override
    protected void validate(Validator<? extends AddUserMsg> validator, ResponseResult responseResult) {
        validator.validate(this, responseResult);
    }

    @Override
    protected void accept(EventHandler o) {
        // Fails with ClassCastException if the handler does not implement EditUserMsg.Handler.
        Handler.class.cast(o).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(EditUserMsg msg);
    }


    /**
     * For a one-char input the char is XORed with 18 here and then with 89 at index 0 in
     * decodeString.
     */
    private static char[] toXorChars(String src) {
        char[] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 18;
        }

        return chars;
    }

    /**
     * Each char is XORed with the mask for its index mod 5 (89, 69, 109, 17, 18 in turn), and
     * interning makes equal results one shared instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            final char aChar = chars[i];
            final int option = i % 5;
            int mask;
            switch (option) {
                case 0:mask = 89;
                    break;
                case 1:mask = 69;
                    break;
                case 2:mask = 109;
                    break;
                case 3:mask = 17;
                    break;
                default:mask = 18;
            }
            chars[i] = (char)(aChar^mask);
        }
        return new String(chars).intern();
    }
}
