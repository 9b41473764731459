/*
 * A message that carries no parameters: its parameter string is always "", visitors are reached
 * through onResult, and validation goes to validateEmpty. Its name is decoded once during class
 * initialization with the same kind of per-class XOR helpers the sibling pages use, here with its
 * own key values.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

/**
 * Ad hoc transfer message without parameters.
 */
public class AdHocNamedPage extends AdHocTransferMessage<ResultVisitor> {
    private static final String name;

    public AdHocNamedPage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void dispatch(ResultVisitor resultVisitor) {
        resultVisitor.onResult(this);
    }

    @Override
    protected void setModel(AdviceValidator adviceValidator) {
        adviceValidator.validateEmpty(this);
    }

    private static char[] toKeyChars(String str) {
        char[] data = str.toCharArray();
        // A single character is first XORed with 70, then in decrypt with key[0] = 23, so it is
        // XORed twice in total.
        if (data.length == 1) {
            data[0] ^= 70;
        }
        return data;
    }

    // XOR-decodes the characters with a five-value key
    private static String decrypt(char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            // The key repeats every five characters, and the input array is overwritten with the
            // decoded values.
            data[i] ^= (int) new int[] { 23, 53, 83, 113, 70 }[i % 5];
        }
        return new String(data).intern();
    }

    static {
        // Decoded once, so getName returns this same interned instance on every call.
        name = decrypt(toKeyChars(""));
    }
}
