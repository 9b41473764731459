/*
 * Validates storage request messages against a ResponseResult. Rename checks source and target,
 * move checks sources and destination, and both use the same validation key. The overload for a
 * plain WebMsg adds no checks.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.mft.transport.web.storage.http.messages.MoveMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RenameMsg;

public class StorageValidator implements Validator {

    /**
     * One key is shared by every check, so the result cannot tell which field failed.
     */
    private static final String validationKey = decode(toObfuscatedChars(""));

    /**
     * Accepts any WebMsg without recording anything on the result.
     */
    public void validate(WebMsg msg, ResponseResult result) {
    }

    /**
     * Each field is checked on its own, so an invalid source and an invalid target are reported
     * under the same key.
     */
    public void validate(RenameMsg msg, ResponseResult result) {
        Validator.Util.assertIsValid(msg.getSource(), result, validationKey);
        Validator.Util.assertIsValid(msg.getTarget(), result, validationKey);
    }

    public void validate(MoveMsg msg, ResponseResult result) {
        Validator.Util.assertIsValid(msg.getSources(), result, validationKey);
        Validator.Util.assertIsValid(msg.getDestination(), result, validationKey);
    }

    /**
     * XORs the character with a fixed key only for input of exactly one character.
     */
    private static char[] toObfuscatedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length==1) {
            chars[0]^=6;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by index modulo 5, then interns the string.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i<len; i++) {
            chars[i]^=(i%5==0)?118:(i%5==1)?6:(i%5==2)?38:(i%5==3)?14:6;
        }
        return new String(chars).intern();
    }
}
