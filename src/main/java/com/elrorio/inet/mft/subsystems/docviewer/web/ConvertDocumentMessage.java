/*
 * Carries a document-conversion request through the web layer. The file name comes from a request
 * parameter, the logical name from a DocumentToken stored as a request attribute, and the Domain
 * from the context two levels out. accept hands the message to a ConvertDocumentMessage.Handler.
 * The string constants are built once at class load by passing literals through toScrambledChars
 * and then decode.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class ConvertDocumentMessage extends WebMsg {
    /**
     * Name of the request parameter that getFilename reads.
     */
    private static final String FILENAME_PARAM = decode(toScrambledChars(""));
    private static final String[] strings = new String[]{decode(toScrambledChars("")), decode(toScrambledChars("")), decode(toScrambledChars(""))};

    public ConvertDocumentMessage(RequestContext context, ResponseContext responseContext) {
        super(context, responseContext);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    @Override
    public String getParametersString() {
        // If the parameter is absent, Java string concatenation appends the text "null" rather
        // than failing.
        return strings[2] + this.getFilename();
    }

    public String getFilename() {
        return this.requestContext.getParameter(FILENAME_PARAM);
    }

    public String getLogicalName() {
        // Returns null when no token attribute is set, so a caller using this as a map key gets
        // the null key.
        DocumentToken token = (DocumentToken) this.requestContext.getRequest().getAttribute(strings[0]);
        return token != null ? token.getLogicalName() : null;
    }

    public Domain getDomain() {
        // Casts the context two levels out; if that object is not a Domain, this throws
        // ClassCastException.
        return (Domain) this.getContext().getEnclosedContext().getEnclosedContext();
    }

    /**
     * Only a one-character array has its single char XORed with 0x70; longer or empty arrays come
     * back unchanged, and decode is applied afterwards in both cases.
     */
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    // Undoes the XOR applied to the embedded strings.
    private static String decode(char[] chars) {
        // Each char is XORed with a key chosen by its position mod 5: positions 0 to 4 use 92, 31,
        // 15, 57, 112, and the cycle repeats, so position 7 uses 15. Applying the same key twice
        // restores the char.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * accept casts to this type, so it throws ClassCastException for any other EventHandler.
     */
    public interface Handler extends EventHandler {
        void handle(ConvertDocumentMessage convertDocumentMessage);
    }
}
