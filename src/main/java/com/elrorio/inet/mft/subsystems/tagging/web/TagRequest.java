/*
 * Web message for viewing or setting the tags of one target. It reads the target and the tag
 * string from request parameters and reports both in its parameter string. Its name and parameter
 * keys are constants built when the class initializes. accept hands the message to a
 * TagRequestHandler such as TagRequestController.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class TagRequest extends WebMsg {

    /**
     * keys[0] is the message name, keys[1] and keys[2] name the tags and target parameters, and
     * keys[3] is the format pattern for the parameter string.
     */
    private static final String[] keys = new String[]{fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))};

    public TagRequest(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return keys[0];
    }

    @Override
    public String getParametersString() {
        // The target and the tags are the two arguments to the keys[3] pattern, in that order.
        return String.format(keys[3], getTarget(), getTags());
    }

    public String getTags() {
        // An absent tags parameter falls back to an empty string, so callers can split it without
        // a null check.
        return requestContext.getParameter(keys[1], "");
    }

    public String getTarget() {
        // Read without a default; TagRequestController.isSubmission checks the result for null,
        // and TagValidator passes it to StringTools.isValidString.
        return requestContext.getParameter(keys[2]);
    }

//--Protected Operations--------------------------------------------------------------------------

    @Override
    protected void accept(EventHandler handler) {
        ((TagRequestHandler) handler).handleTagRequest(this);
    }

    // Restores the masked string constants.
    private static char[] toXorChars(String s) {
        // Only a one-character string gets an extra XOR on its single char; other lengths come
        // back as an unchanged copy.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    /**
     * Changes the array in place, XORing the char at index i with the mask chosen by i % 5, and
     * interns the result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 18;
                    break;
                case 1:
                    mask = 60;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 16;
                    break;
                default:
                    mask = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
