/*
 * Reads a multi-valued parameter and a numeric parameter straight from the request context each
 * time they are asked for, and reports both through a format pattern. Handling is routed to
 * DetailsVisitor.onDetails and validation to validateLimit. The name, the numeric parameter name
 * and the format pattern come from a three-entry table decoded once in the static initializer.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

import java.util.Arrays;

/**
 * Ad hoc transfer message that reads a list parameter and a numeric parameter.
 */
public class AdHocOptionsPage extends AdHocTransferMessage<DetailsVisitor> {
    private static final String[] strings;

    public AdHocOptionsPage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String[] getParameterValues() {
        // The list parameter name is a literal here, not an entry in the decoded table, unlike the
        // numeric parameter below.
        return requestContext.getParameters("");
    }

    public Long getLongParameter() {
        try {
            // Returns null rather than throwing when the parameter is absent (the "" default fails
            // to parse) or not a valid long.
            return Long.parseLong(requestContext.getParameter(strings[1], ""));
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // strings[2] is the format pattern; the list is printed with Arrays.toString and the
        // number may print as null.
        return String.format(strings[2], Arrays.toString(getParameterValues()), getLongParameter());
    }

    @Override
    protected void dispatch(DetailsVisitor detailsVisitor) {
        detailsVisitor.onDetails(this);
    }

    @Override
    protected void setModel(AdviceValidator adviceValidator) {
        adviceValidator.validateLimit(this);
    }

    private static char[] toKeyChars(String str) {
        char[] data = str.toCharArray();
        if (data.length == 1) {
            // Only one-character inputs get this extra XOR with 92 ahead of the cycling key.
            data[0] ^= 92;
        }
        return data;
    }

    // XOR-decodes the characters with a five-value key
    private static String decrypt(char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            // Character i uses key[i % 5]; for example index 7 uses key[2] = 35.
            data[i] ^= (int) new int[] { 40, 91, 35, 3, 92 }[i % 5];
        }
        return new String(data).intern();
    }

    static {
        // Order matters: index 0 is the name, 1 the numeric parameter name, 2 the format pattern.
        strings = new String[] {
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars(""))
        };
    }
}
