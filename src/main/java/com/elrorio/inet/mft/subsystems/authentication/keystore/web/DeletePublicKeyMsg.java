package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class DeletePublicKeyMsg extends KeyStoreWebMsg<FormValidator<DeletePublicKeyMsg>> {
    /**
     * Computed once at class initialization through both XOR steps and then interned, so all
     * instances share the same String object.
     */
    private static final String name = unscramble(toScrambledChars(""));

    public DeletePublicKeyMsg(RequestContext context, ResponseContext responseContext) {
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
     * The cast requires an UploadEventHandler, or a ClassCastException is thrown;
     * KeyStoreMessageHandler receives this message in handleDeletePublicKey.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((UploadEventHandler) eventHandler).handleDeletePublicKey(this);
    }

    @Override
    protected void validate(FormValidator<DeletePublicKeyMsg> validator, ResponseResult result) {
        validator.validate(this, result);
    }

    private static char[] toScrambledChars(String string) {
        char[] chars = string.toCharArray();

        // Only a one-character input gets this extra XOR with 5; empty or longer input passes
        // through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    // Restores an encoded string by XOR with a repeating five-value key.
    private static String unscramble(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // Position i uses the key value at i % 5, so positions 0 and 5 use 65 and position 7
            // uses 40.
            chars[i] ^= unscrambleRootValue(i % 5);
        }
        return new String(chars).intern();
    }

    private static int unscrambleRootValue(int i) {
        switch (i) {
            case 0:
                return 65;
            case 1:
                return 66;
            case 2:
                return 40;
            case 3:
                return 83;
            default:
                return 5;
        }
    }
}
