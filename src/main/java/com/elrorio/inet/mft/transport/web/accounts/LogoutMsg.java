/*
 * Carries a logout request, passing the request and response contexts up to its AccountMsg base.
 * It reports a constant name and a fixed parameters string, and sends validation to the
 * AccountValidator overload for this type. accept casts the handler to the nested Handler so
 * dispatch reaches handle(LogoutMsg), which LogoutHandler implements. The name constant is decoded
 * once at class load from a literal by the private char helpers.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.accounts.validator.AccountValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class LogoutMsg extends AccountMsg<AccountValidator> {


     /**
      * This constant is built in the static initializer. decodeString rewrites the array returned
      * by toScrambledChars in place and interns the result.
      */
     private static final String NAME = decodeString(toScrambledChars(""));


    public LogoutMsg(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Returns the same literal for every request, so no request parameters are ever reported for a
     * logout.
     */
    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void validate(AccountValidator validator, ResponseResult result) {
        validator.validate(this, result);
    }

    /**
     * Throws ClassCastException if the handler bound for LogoutMsg does not implement
     * LogoutMsg.Handler. LogoutHandler binds itself for this class during registration.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }


    public static interface Handler extends EventHandler {

        void handle(LogoutMsg msg);

    }
     /**
      * Arrays of any length other than one are returned unchanged, and the returned array is the
      * one produced by toCharArray.
      */
     private static char[] toScrambledChars(String string) {
                                                         char[] chars = string.toCharArray();
                                                         if (chars.length == 1) {
                                                         chars[0] = (char)(chars[0] ^ 0x5a); // xor first char with 0x5a
                                                     }
                                                         return chars;
                                                     }

     private static String decodeString(char[] fromChars) {
                                                         char[] chars = fromChars;
                                                         // Keys cycle by i % 5 as 0x7a, 0x0e, 0x5d, 0x1b,
                                                         // 0x5a. For example, index 7 gives 7 % 5 = 2 and so
                                                         // uses 0x5d. Applying the cycle twice gives back the
                                                         // original chars.
                                                         for (int i = 0, n = chars.length; i < n; i++) {
                                                         char c = chars[i];
                                                         switch (i % 5) {
                                                         case 0:
                                                         c = (char) (c ^ 0x7a);
                                                         break;
                                                         case 1:
                                                         c = (char) (c ^ 0xe);
                                                         break;
                                                         case 2:
                                                         c = (char) (c ^ 0x5d);
                                                         break;
                                                         case 3:
                                                         c = (char) (c ^ 0x1b);
                                                         break;
                                                         default:
                                                         c = (char) (c ^ 0x5a);
                                                         break;
                                                         }
                                                         chars[i] = c;
                                                         }
                                                         return (new String(chars)).intern();
                                                     }

}
