/*
 * Web message that carries a single keyword read from the request parameters. Its name and
 * parameter string come from constants built once when the class initializes. accept dispatches
 * the message to a KeywordRequestHandler, which KeywordRequestController registers and implements.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class KeywordRequest extends WebMsg {

    /**
     * Each key is rebuilt through toXorChars and then fromXorChars in the static initializer.
     * keys[0] names the keyword parameter, keys[1] is the message name, and keys[2] prefixes the
     * parameter string.
     */
    private static final String[] keys = new String[]{fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))};

    public KeywordRequest(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return keys[1];
    }

    @Override
    public String getParametersString() {
        // The keyword is appended after keys[2] with no separator or encoding.
        return keys[2] + getKeyword();
    }

    public String getKeyword() {
        // Uses the getParameter form with an empty-string default, whereas TagRequest reads its
        // target without a default and TagRequestController then checks it for null.
        return requestContext.getParameter(keys[0], "");
    }

//--Protected Operations--------------------------------------------------------------------------

    @Override
    protected void accept(EventHandler handler) {
        ((KeywordRequestHandler) handler).handleKeywordRequest(this);
    }

    // Restores the masked string constants.
    private static char[] toXorChars(String s) {
        // Only a one-character string gets an extra XOR on its single char here; empty and longer
        // strings come back as an unchanged copy from toCharArray.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    /**
     * Changes the array in place, XORing the char at index i with the mask picked by i % 5, so the
     * five masks repeat every five positions; intern makes equal results share one String
     * instance.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 123;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 57;
                    break;
                default:
                    mask = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
