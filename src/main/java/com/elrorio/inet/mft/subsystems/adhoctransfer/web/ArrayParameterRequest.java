/*
 * Web message that carries an array of values from one request parameter. The message goes to a
 * BundleVisitor through onBundle, and its model is set by AdviceValidator.validateAdviceResult.
 * Its name and its parameter-string label come from the strings table.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

import java.util.Arrays;

public class ArrayParameterRequest extends AdHocTransferMessage<BundleVisitor> {

    private static final String[] strings = {
        decode(toXorChars(""))
            , decode(toXorChars(""))
        };

    public ArrayParameterRequest(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    /**
     * Returns every value the request context holds for the named parameter, not just the first
     * one.
     */
    public String[] getParameterValues() {
        return requestContext.getParameters("");
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // Arrays.toString wraps the values in brackets and separates them with commas. For
        // example, values a and b give the label followed by [a, b], and a null array gives the
        // label followed by null.
        return strings[0] + Arrays.toString(getParameterValues());
    }

    @Override
    protected void dispatch(BundleVisitor visitor) {
        // Double dispatch: the visitor calls back into its bundle handler with this message.
        visitor.onBundle(this);
    }

    /**
     * Hands this message to the validator's advice-result check.
     */
    @Override
    protected void setModel(AdviceValidator validator) {
        validator.validateAdviceResult(this);
    }

    /**
     * Flips only a one-character input, using this class's mask.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 73;
        }
        return chars;
    }
    
    /**
     * XORs each character with a key chosen by its index modulo 5 and interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= i % 5 == 3 ? '&' : i % 5 == 1 ? 'T' : i % 5 == 4 ? 'I' : i % 5 == 0 ? '\b' : 'B';
        }
        return new String(chars).intern();
    }    
}
