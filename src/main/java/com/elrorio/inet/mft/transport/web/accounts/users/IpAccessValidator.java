/*
 * Checks IP access mask messages before they run. Each validate overload first applies the
 * operation checks; add and edit then check the mask text with the shared servlet validator,
 * labelled by strings[0]. Edit also fails when the managed user has no mask with the given id, and
 * delete fails unless the request is forwarded. These failures write strings[1] into the response
 * result with a false flag instead of throwing, so each later check in the method still runs.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.util.WebTools;

class IpAccessValidator<T extends BaseUserMsg> extends Validator<T> {

    private static final String[] strings;
    static {
        strings = new String[]{
            unscramble(toXorChars(""))
            ,unscramble(toXorChars(""))
        };
    }

    public IpAccessValidator(ViewHelper viewHelper) {
        super(viewHelper);
    }

    public void validate(AddIpAccessMsg msg, ResponseResult responseResult) {
        // No private overload here takes AddIpAccessMsg, so this call binds to whichever
        // accessible overload best matches it.
        assertOperationAllowed(msg, responseResult);
        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsValid(msg.getMask(), responseResult, strings[0]);
    }

    public void validate(EditIpAccessMsg msg, ResponseResult responseResult) {
        assertOperationAllowed(msg, responseResult);
        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsValid(msg.getNewValue(), responseResult, strings[0]);
    }

    public void validate(DeleteIpAccessMsg msg, ResponseResult responseResult) {
        assertOperationAllowed(msg, responseResult);
    }

    private void assertOperationAllowed(EditIpAccessMsg msg, ResponseResult responseResult) {
        super.assertOperationAllowed(msg, responseResult);
        // The lookup is scoped to the managed user, so a mask id taken from another user's list is
        // rejected.
        if (helper.findIpAccessMask(helper.getManagedUser(), msg.getMaskId()) == null) {
            responseResult.setText(strings[1], false);
        }
    }

    private void assertOperationAllowed(DeleteIpAccessMsg msg, ResponseResult responseResult) {
        super.assertOperationAllowed(msg, responseResult);
        // Delete is accepted only when WebTools.isForwardRequest reports the request as forwarded.
        if (!WebTools.isForwardRequest(msg.getRequest())) {
            responseResult.setText(strings[1], false);
        }
    }





    /**
     * For a one-char input the char is XORed with 81 here and then with 78 at index 0 in
     * unscramble.
     */
    private static char[] toXorChars(String src) {
        char[] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 81;
        }

        return chars;
    }

    /**
     * Each char is XORed with the mask for its index mod 5 (78, 78, 54, 17, 81 in turn), so the
     * first two positions share a mask.
     */
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            final char aChar = chars[i];
            final int option = i % 5;
            int mask;
            switch (option) {
                case 0:mask = 78;
                    break;
                case 1:mask = 78;
                    break;
                case 2:mask = 54;
                    break;
                case 3:mask = 17;
                    break;
                default:mask = 81;
            }
            chars[i] = (char)(aChar^mask);
        }
        return new String(chars).intern();
    }
}
