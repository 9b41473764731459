/*
 * Extends the add-DLP-entry message with the id of the entry to change, read from the request with
 * an empty default. The name, the summary prefix and the id parameter key come from a string table
 * built once at class load by the XOR routine below. Validation is left to the parent. Dispatch
 * casts the handler to the nested Handler declared here, which does not extend EventHandler.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class EditDlpEntryMsg extends AddDlpEntryMsg {

    /**
     * Index 2 is the name, 0 the summary prefix, and 1 the request parameter that holds the entry
     * id.
     */
    private static final String[] strings;
    static {
        strings = new String[]{
                decodeString((toXorChars("")))
                ,decodeString((toXorChars("")))
                ,decodeString((toXorChars("")))
        };
    }

    public EditDlpEntryMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        return strings[0] + getEntryId();
    }

    public String getEntryId() {
        // An absent parameter gives "" rather than null, so callers can compare the id without a
        // null check.
        return requestContext.getParameter(strings[1],"");
    }

    @Override
    protected void validate(VirtualPathValidator<? extends AddDlpEntryMsg> validator, ResponseResult responseResult) {
        super.validate(validator, responseResult);
    }

    @Override
    protected void accept(EventHandler o) {
        // Throws ClassCastException unless the object implements the Handler declared in this
        // class.
        Handler.class.cast(o).handle(this);
    }

    public interface Handler {
        void handle(EditDlpEntryMsg msg);
    }






    /**
     * For a one-char input the char is XORed with 33 here and then with 90 at index 0 in
     * decodeString.
     */
    private static char[] toXorChars(String src) {
        char[] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 33;
        }

        return chars;
    }

    /**
     * Each char is XORed with the mask for its index mod 5 (90, 102, 67, 61, 33 in turn), and
     * interning makes equal results one shared instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            final char aChar = chars[i];
            final int option = i % 5;
            int mask;
            switch (option) {
                case 0:mask = 90;
                    break;
                case 1:mask = 102;
                    break;
                case 2:mask = 67;
                    break;
                case 3:mask = 61;
                    break;
                default:mask = 33;
            }
            chars[i] = (char)(aChar^mask);
        }
        return new String(chars).intern();
    }
}
