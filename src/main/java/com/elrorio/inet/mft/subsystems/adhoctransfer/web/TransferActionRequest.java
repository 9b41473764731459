/*
 * Web message for an action on transfer objects. It reads a primary parameter, a secondary
 * parameter and a password from the request, using names from the strings table. The message goes
 * to a TransferObjectVisitor through onTransferObject, and its model is set by
 * AdviceValidator.validateSubmission.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class TransferActionRequest extends AdHocTransferMessage<TransferObjectVisitor> {

    private static final String[] strings = {
        decode(toXorChars(""))
            , decode(toXorChars(""))
            , decode(toXorChars(""))
            , decode(toXorChars(""))
            , decode(toXorChars(""))};

    public TransferActionRequest(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getPrimaryParameter() {
        return requestContext.getParameter(strings[4]);
    }
    
    public String getSecondaryParameter() {
        return requestContext.getParameter(strings[2]);
    }

    /**
     * toCharArray returns a new array on each call, so a caller can clear its copy without
     * affecting later calls.
     */
    public char[] getPasswordChars() {
        return requestContext.getParameter(strings[1], "").toCharArray();
    }

    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public String getParametersString() {
        // Only the primary parameter appears in this string. The secondary value and the password
        // are left out of it.
        return strings[0] + getPrimaryParameter();
    }

    @Override
    protected void dispatch(TransferObjectVisitor visitor) {
        // Double dispatch: the visitor calls back into its transfer-object handler with this
        // message.
        visitor.onTransferObject(this);

    }

    @Override
    protected void setModel(AdviceValidator validator) {
        // Hands this message to the validator's submission check.
        validator.validateSubmission(this);
    }

    /**
     * Changes only a one-character input, using this class's mask.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 114;
        }
        return chars;
    }
    
    /**
     * XORs each character with a key chosen by its index modulo 5 and interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= i % 5 == 3 ? 'R' : i % 5 == 1 ? '6' : i % 5 == 4 ? 'r' : i % 5 == 0 ? 't' : '^';
        }
        return new String(chars).intern();
    }    
}
