/*
 * Represents a keystore-information request that carries no parameters of its own:
 * getParametersString returns a constant, and the one decoded string serves as the name. validate
 * sends the request to FormValidator.validatePrivateKey, and accept hands it to a
 * KeystoreInfoEventHandler.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class KeystoreInfoRequest extends KeyStoreWebMsg<FormValidator<KeystoreInfoRequest>> {

    /**
     * A single String rather than an array, since the class needs only one decoded value, and it
     * is computed once at class load.
     */
    private static final String strings = decodeString(decodeChars(""));

    public KeystoreInfoRequest(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getName() {
        return strings;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    public String getBlankParameter() {
        return requestContext.getParameter("", "");
    }

    /**
     * The unchecked cast requires a KeystoreInfoEventHandler; any other handler raises
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((KeystoreInfoEventHandler) handler).handle(this);
    }

    @Override
    protected void validate(FormValidator<KeystoreInfoRequest> validator, ResponseResult result) {
        validator.validatePrivateKey(this, result);
    }

    // XOR-decodes the string table
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input is flipped here first; longer inputs pass through unchanged.
        if (chars.length == 1) chars[0] ^= 53;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int key;
            // The key cycles through five values by index modulo 5 and is applied to the array in
            // place.
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
