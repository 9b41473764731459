/*
 * Adds a multi-valued parameter to the single-parameter request message and reports both through a
 * format pattern. Events are handled by casting the handler to AdviceResultVisitor, and validation
 * goes to validateAdviceList. The parameter name, the page name and the pattern are decoded once
 * in the static initializer.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

import java.util.Arrays;

public class AdHocRecipientsPage extends AdHocRequestPage {
    private static final String[] strings;

    public AdHocRecipientsPage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String[] getParameterValues() {
        // The list is read from the context on every call, so results follow the current request.
        return requestContext.getParameters(strings[0]);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // The inherited raw parameter comes first and the list second, matching the placeholders
        // in strings[2].
        return String.format(strings[2], getRawParameter(), Arrays.toString(getParameterValues()));
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((AdviceResultVisitor) eventHandler).onAdviceResult(this);
    }

    @Override
    protected void setModel(AdviceValidator adviceValidator) {
        adviceValidator.validateAdviceList(this);
    }

    private static char[] toKeyChars(String str) {
        char[] data = str.toCharArray();
        // A one-character input is XORed with 97 here and then with key[0] = 12 in decrypt.
        if (data.length == 1) {
            data[0] ^= 97;
        }
        return data;
    }

    // XOR-decodes the characters with a five-value key
    private static String decrypt(char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            // The key cycles every five characters and the array is decoded in place.
            data[i] ^= (int) new int[] { 12, 42, 11, 79, 97 }[i % 5];
        }
        return new String(data).intern();
    }

    static {
        // Index 0 is the list parameter name, 1 the page name, 2 the format pattern.
        strings = new String[] {
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars(""))
        };
    }
}
