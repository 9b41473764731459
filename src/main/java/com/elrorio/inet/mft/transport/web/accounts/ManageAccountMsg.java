/*
 * Carries a request for the account management page, passing the request and response contexts up
 * to its AccountMsg base. It reports a fixed name and a fixed parameters string, and routes
 * validation to the AccountValidator overload for this type. accept casts the handler to the
 * nested Handler so dispatch reaches handle(ManageAccountMsg), which ManageAccountHandler
 * implements. The name constant is decoded once when the class loads.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.accounts.validator.AccountValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class ManageAccountMsg extends AccountMsg<AccountValidator> {


     /**
      * Set in the static initializer, so the private helpers below run once per class load.
      * decodeString works on the array toScrambledChars returns and interns the result.
      */
     private static final String NAME = decodeString(toScrambledChars(""));

    public ManageAccountMsg(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Returns the same literal for every request, so request parameters are never included.
     */
    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * A handler bound for this class that does not implement ManageAccountMsg.Handler causes a
     * ClassCastException here.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    /**
     * ManageAccountHandler calls this before rendering. Whatever the validator finds is recorded
     * on the given result and shown with the page.
     */
    @Override
    protected void validate(AccountValidator validator, ResponseResult result) {
        validator.validate(this, result);
    }

    public static interface Handler extends EventHandler {

        void handle(ManageAccountMsg msg);

    }
     /**
      * Arrays of any length other than one pass through unchanged, and the array returned is the
      * one produced by toCharArray.
      */
     private static char[] toScrambledChars(String string) {
                                                         char[] chars = string.toCharArray();
                                                         if (chars.length == 1) {
                                                         chars[0] = (char)(chars[0] ^ 0x6b); // xor first char with 0x6b
                                                     }
                                                         return chars;
                                                     }

     private static String decodeString(char[] fromChars) {
                                                         char[] chars = fromChars;
                                                         // Keys cycle with i % 5 as 0x29, 0x1b, 0x24, 0x5c,
                                                         // 0x6b. For a six-character input, index 5 wraps
                                                         // back to 0x29. The change is made in place on the
                                                         // array passed in.
                                                         for (int i = 0, n = chars.length; i < n; i++) {
                                                         char c = chars[i];
                                                         switch (i % 5) {
                                                         case 0:
                                                         c = (char) (c ^ 0x29);
                                                         break;
                                                         case 1:
                                                         c = (char) (c ^ 0x1b);
                                                         break;
                                                         case 2:
                                                         c = (char) (c ^ 0x24);
                                                         break;
                                                         case 3:
                                                         c = (char) (c ^ 0x5c);
                                                         break;
                                                         default:
                                                         c = (char) (c ^ 0x6b);
                                                         break;
                                                         }
                                                         chars[i] = c;
                                                         }
                                                         return (new String(chars)).intern();
                                                     }

}
