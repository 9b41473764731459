/*
 * Represents a request for a converted document by its logical name, which is read from a request
 * parameter. It provides the name and parameter string used to describe the request, and accept
 * hands it to a GetDocumentMessage.Handler.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class GetDocumentMessage extends WebMsg {
    /**
     * Request parameter whose value the handler looks up as a key in the session Registry.
     */
    private static final String ID_PARAM = decode(toScrambledChars(""));
    private static final String[] strings = new String[]{decode(toScrambledChars("")), decode(toScrambledChars(""))};

    public GetDocumentMessage(RequestContext context, ResponseContext responseContext) {
        super(context, responseContext);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // An absent parameter produces the text "null" through string concatenation.
        return strings[0] + this.getLogicalName();
    }

    public String getLogicalName() {
        // Returns whatever the parameter holds, including null; DocumentValidator rejects values
        // that fail StringTools.isValidString.
        return this.requestContext.getParameter(ID_PARAM);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Only a single-char array is XORed, with 6, before decoding.
     */
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    // Undoes the XOR applied to the embedded strings.
    private static String decode(char[] chars) {
        // Keys cycle by position mod 5 through 9, 116, 63, 66, 6; for example, position 6 uses
        // 116.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * accept casts to this type, so binding any other EventHandler for this message throws
     * ClassCastException.
     */
    public interface Handler extends EventHandler {
        void handle(GetDocumentMessage message);
    }
}
