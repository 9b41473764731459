/*
 * Validates account web messages before they are acted on. The generic WebMsg overload always
 * throws, the AccountMsg overload accepts anything, and the EditAccountMsg overload checks the
 * submitted email address, but only on POST requests. Every email failure reports the same error
 * key, which is computed once when the class loads. The caller reads any failure from the
 * ResponseResult it passes in, because nothing is returned.
 */
package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.accounts.EditAccountMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.util.StringTools;

/**
 * Account validator.
 */
public class AccountValidator implements Validator {

    public static boolean localFileOnly = false;

    /**
     * Set only in the static block below. It is the one key used for both a blank email and a
     * malformed one.
     */
    private static final String errorKey;

    // Turns the encoded string into a char array for decoding.
    private static char[] toXorChars(String encoded) {
        char[] s = encoded.toCharArray();
        // Only a one-char input is changed here: its char is XORed with 'd' (100) before
        // unscramble XORs it again with the index-0 key (116). Longer inputs pass through
        // unchanged.
        if (s.length == 1) {
            s[0] ^= 'd';
        }
        return s;
    }

    // Decodes the chars with a repeating five-value XOR key.
    private static String unscramble(char[] s) {
        char[] ks = s;
        int i = 0;
        // The array is changed in place, and i % 5 picks the key for each char. For example, index
        // 7 gives 7 % 5 = 2, so the key is 41.
        for(int q = ks.length; q > i;i++) {
            char m = ks[i];
            switch (i % 5)
            {
                case 0:
                    m ^= 116;
                    break;
                case 1:
                    m ^= 26;
                    break;
                case 2:
                    m ^= 41;
                    break;
                case 3:
                    m ^= 6;
                    break;
                default:
                    m ^= 100;
                    break;
            }
            ks[i] = m;
        }

        // Interning makes equal results share one String instance.
        return new String(ks).intern();
    }

    static {
        errorKey = unscramble(toXorChars(""));
    }


    /**
     * Overloads are chosen by the static type of the message, so a caller holding only a WebMsg
     * reaches this overload and fails. Callers must pass the concrete message type.
     */
    public void validate(WebMsg msg, ResponseResult result) {
        throw new UnsupportedOperationException();
    }

    public void validate(AccountMsg msg, ResponseResult result) {
    }

    public void validate(EditAccountMsg msg, ResponseResult result) {
        // Requests that are not POST pass with no check.
        if (msg.getRequestContext().isPostMethod()) {
            validateEmail(msg.getValueObject().getEmailAddress(), result);
        }
    }

    /**
     * The return after the first failure means the error key is set at most once per call.
     * EmailAddress parsing runs only on a string that StringTools accepts.
     */
    private void validateEmail(String email, ResponseResult result) {
        if (!StringTools.isValidString(email)) {
            result.setErrorKey(errorKey);
            return;
        }
        EmailAddress emailAddress = new EmailAddress(email);
        if (!emailAddress.isValid()) {
            result.setErrorKey(errorKey);
        }
    }
}
