/*
 * A web request that asks for the private key store to be deleted. It routes itself to a
 * ViewEventHandler and hands its checks to a FormValidator, and its name is fixed once when the
 * class loads.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class DeletePrivateKeyMsg extends KeyStoreWebMsg<FormValidator<DeletePrivateKeyMsg>> {
    /**
     * Computed once at class initialization by passing the characters through both XOR steps and
     * interning the result, so every instance returns the same String object.
     */
    private static final String name = unscramble(toScrambledChars(""));

    public DeletePrivateKeyMsg(RequestContext context, ResponseContext responseContext) {
        super(context, responseContext);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * The cast requires the handler to implement ViewEventHandler, otherwise a ClassCastException
     * is thrown. KeyStoreMessageHandler implements it and handles this message in
     * handleDeletePrivateKey.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((ViewEventHandler) eventHandler).handleDeletePrivateKey(this);
    }

    @Override
    protected void validate(FormValidator<DeletePrivateKeyMsg> validator, ResponseResult result) {
        validator.validate(this, result);
    }

    private static char[] toScrambledChars(String string) {
        char[] chars = string.toCharArray();

        // Only a one-character input gets this extra XOR with 24; empty or longer input is
        // returned unchanged.
        if (chars.length == 1) {
            chars[0] ^= 24;
        }
        return chars;
    }

    // Restores an encoded string by XOR with a repeating five-value key.
    private static String unscramble(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // Position i uses the key value at i % 5, so positions 0 and 5 use 96 and position 6
            // uses 33.
            chars[i] ^= unscrambleRootValue(i % 5);
        }
        return new String(chars).intern();
    }

    private static int unscrambleRootValue(int i) {
        switch (i) {
            case 0:
                return 96;
            case 1:
                return 33;
            case 2:
                return 26;
            case 3:
                return 69;
            default:
                return 24;
        }
    }
}
