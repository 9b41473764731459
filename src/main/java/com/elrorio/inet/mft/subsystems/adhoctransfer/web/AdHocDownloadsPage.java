/*
 * Extends the single-parameter request message with a multi-valued parameter and a numeric
 * parameter, both read from the request context again on every call. getParametersString joins the
 * inherited raw parameter, the list and the number through a format pattern taken from the decoded
 * string table. Handling goes to a WorkflowVisitor and validation to validateWithSize. The string
 * table is filled once in the static initializer, so every accessor relies on class initialization
 * having finished.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

import java.util.Arrays;

public class AdHocDownloadsPage extends AdHocRequestPage {
    private static final String[] strings;

    public AdHocDownloadsPage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String[] getParameterValues() {
        return requestContext.getParameters(strings[3]);
    }

    public Long getLongParameter() {
        try {
            // Any exception from the lookup or from parsing, including the "" default when the
            // parameter is absent, yields null instead of propagating.
            return Long.parseLong(requestContext.getParameter(strings[2], ""));
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // Each call reads all three parameters again; a null array prints as "null" through
        // Arrays.toString.
        return String.format(strings[0], getRawParameter(), Arrays.toString(getParameterValues()), getLongParameter());
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((WorkflowVisitor) eventHandler).onWorkflow(this);
    }

    @Override
    protected void setModel(AdviceValidator adviceValidator) {
        adviceValidator.validateWithSize(this);
    }

    private static char[] toKeyChars(String str) {
        char[] data = str.toCharArray();
        // Only a one-character input gets this extra XOR with 45 before decrypt applies its
        // cycling key; longer inputs pass through unchanged.
        if (data.length == 1) {
            data[0] ^= 45;
        }
        return data;
    }

    // XOR-decodes the characters with a five-value key
    private static String decrypt(char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            // Character i is XORed with key[i % 5], so the sixth character reuses the first key
            // value; the array is changed in place.
            data[i] ^= (int) new int[] { 106, 56, 66, 3, 45 }[i % 5];
        }
        return new String(data).intern();
    }

    static {
        // Entry order fixes the indexes used above: 0 is the format pattern, 1 the name, 2 the
        // numeric parameter and 3 the list parameter.
        strings = new String[] {
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars(""))
        };
    }
}
