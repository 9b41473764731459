/*
 * Checks password-related user messages. Adding a user first needs administration rights; a
 * password change first needs access to the edited user and a non-empty password that matches its
 * confirmation. Both then fire an AuthenticationEvent with the password, and the exceptions it
 * throws become error keys or formatted errors on the result.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.AuthenticationException2;
import com.elrorio.inet.mft.PasswordRulesViolatedException;
import com.elrorio.inet.mft.PasswordRepeatedFailure;
import com.elrorio.inet.mft.transport.web.common.NonCompliantPasswordErrorFormat;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.AuthenticationEvent;
import com.elrorio.inet.vfs.Account;

import java.util.Arrays;

public class PasswordValidator<T extends BaseUserMsg> extends Validator<T> {

    private static final String[] encodedStrings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public PasswordValidator(ViewHelper helper) {
        super(helper);
    }

    @Override
    public void validate(AddUserMsg msg, ResponseResult result) {
        // The early return stops a password check when the operation is not allowed.
        assertOperationAllowed(msg, result);
        if (result.isError()) {
            return;
        }
        validatePassword(msg.getPassword(), result, msg.getRequestContext());
    }

    public void validate(ChangePasswordMsg msg, ResponseResult result) {
        // A null user id skips the access check and goes straight to the password checks.
        if (msg.getUserId() != null) {
            Account editedUser = helper.findUser(msg.getUserId());
            Account loginAccount = helper.getAccount();
            // && binds tighter than ||, so this fails when the user is not found, or when the
            // login account may not manage non-owned users and does not own this one.
            if (editedUser == null || !loginAccount.getAdministration().isManageNonOwned() && !loginAccount.isOwnerOf(editedUser)) {
                result.setErrorKey(encodedStrings[0]);
                return;
            }
        }
        // Both assertions run before the error check and share one error key, so an empty password
        // and a mismatch give the same message.
        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsTrue(msg.getPassword().length != 0, result, encodedStrings[2]);
        // Arrays.equals compares the char contents, not the array references.
        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsTrue(Arrays.equals(msg.getPassword(), msg.getPasswordConfirm()), result, encodedStrings[2]);
        if (result.isError()) {
            return;
        }
        validatePassword(msg.getPassword(), result, msg.getRequestContext());
    }

    @Override
    protected void assertOperationAllowed(AddUserMsg msg, ResponseResult result) {
        if (!isAdministrationAllowed()) {
            result.setErrorKey(encodedStrings[0]);
        }
    }

    /**
     * If fire throws nothing the result is left as it is; a rule violation is formatted through
     * NonCompliantPasswordErrorFormat, a repeated failure sets a key with its argument, and any
     * other AuthenticationException2 sets the generic key.
     */
    private void validatePassword(char[] password, ResponseResult result, RequestContext context) {
        try {
            new AuthenticationEvent(context.getDomainContext(), password).fire();
        } catch (PasswordRulesViolatedException complianceResult) {
            NonCompliantPasswordErrorFormat format = new NonCompliantPasswordErrorFormat(context);
            format.format(complianceResult, result);
        } catch (PasswordRepeatedFailure repeatedFailure) {
            result.setErrorKey(encodedStrings[1], repeatedFailure.getErrorArgument());
        } catch (AuthenticationException2 authenticationException2) {
            result.setErrorKey(encodedStrings[0]);
        }
    }

    /**
     * Only a one-char input gets this extra XOR; longer inputs are returned unchanged.
     */
    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x61;
        }
        return chars;
    }

    // XORs each char with a key chosen by its position
    private static String decodeString(char[] chars) {
        for (int i = 0, var2 = chars.length; i < var2; i++) {
            chars[i] ^= getKeyFromIndex(i);
        }
        return new String(chars).intern();
    }

    /**
     * The key cycles with period five over the index; index 3 and index 8 share the same key.
     */
    private static char getKeyFromIndex(int i) {
        return switch (i % 5) {
            case 0 -> 0166;
            case 1 -> 0110;
            case 2 -> 0112;
            case 3 -> 0063;
            default -> 0141;
        };
    }
}
