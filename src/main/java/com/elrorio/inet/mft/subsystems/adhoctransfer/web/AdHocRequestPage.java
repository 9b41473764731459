/*
 * Base message that reads one request parameter and is extended by the downloads and recipients
 * pages, which reuse getRawParameter. It also holds the public eventFlag that the two transfer
 * pages share with AbstractEvent.flag, each toggling the other's flag in its buildDetails.
 * Handling goes to onAdvice and validation to validateAdvice.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

/**
 * Ad hoc transfer message that reads a single request parameter.
 */
public class AdHocRequestPage extends AdHocTransferMessage<AdviceVisitor> {
    /**
     * Public and mutable: AdHocTransferPage.buildDetails inverts it while AbstractEvent.flag is
     * set, and AdHocTransferFormPage.buildDetails reads it to decide whether to invert
     * AbstractEvent.flag.
     */
    public static boolean eventFlag;
    private static final String[] strings;

    public AdHocRequestPage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getRawParameter() {
        // No default is passed, so the result is whatever the context returns for an absent
        // parameter.
        return requestContext.getParameter("");
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // String concatenation renders a null raw parameter as "null" instead of throwing.
        return strings[0] + getRawParameter();
    }

    @Override
    protected void dispatch(AdviceVisitor adviceVisitor) {
        adviceVisitor.onAdvice(this);
    }

    @Override
    protected void setModel(AdviceValidator adviceValidator) {
        adviceValidator.validateAdvice(this);
    }

    private static char[] toKeyChars(String str) {
        char[] data = str.toCharArray();
        if (data.length == 1) {
            // Only single-character inputs get this extra XOR with 16.
            data[0] ^= 16;
        }
        return data;
    }

    // XOR-decodes the characters with a five-value key
    private static String decrypt(char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            // Character i is XORed with key[i % 5], reusing the five values in turn.
            data[i] ^= (int) new int[] { 82, 29, 30, 12, 16 }[i % 5];
        }
        return new String(data).intern();
    }

    static {
        // Index 0 is the prefix for getParametersString and 1 is the page name.
        strings = new String[] {
            decrypt(toKeyChars("")),
            decrypt(toKeyChars(""))
        };
    }
}
