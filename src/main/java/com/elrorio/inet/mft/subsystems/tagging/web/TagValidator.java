/*
 * Checks that a TagRequest names a target and reports a message on the given result when it does
 * not. The tags themselves are not checked. The message key is built once, when the class
 * initializes, through prepareKey and decodeKey.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.util.StringTools;

class TagValidator implements Validator<TagRequest> {

    private static final String key = decodeKey(prepareKey(""));

    public void validate(TagRequest request, ResponseResult result) {
        // A null target fails, as does anything else StringTools.isValidString rejects. The result
        // is the one that handleTagRequest checks through isSuccess before storing.
        if (!StringTools.isValidString(request.getTarget())) {
            result.setText(key, false);
        }
    }

    // Restores the masked string constants.
    private static char[] prepareKey(String s) {
        // Only a one-character string gets an extra XOR on its single char; other lengths come
        // back as an unchanged copy.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    /**
     * Changes the array in place, XORing the char at index i with the mask chosen by i % 5, and
     * interns the result.
     */
    private static String decodeKey(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 95;
                    break;
                case 1:
                    mask = 73;
                    break;
                case 2:
                    mask = 56;
                    break;
                case 3:
                    mask = 76;
                    break;
                default:
                    mask = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
