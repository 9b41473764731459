/*
 * Carries one key-generation form submission. Each getter reads a named parameter from the
 * inherited requestContext, and the names come from a static table filled once when the class
 * loads. The framework calls validate, which hands the request to FormValidator.validateKeyPair,
 * and accept, which passes it to a KeyGenerationEventHandler. getName gives a label and
 * getParametersString a summary built from the format and key size.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class KeyGenerationRequest
        extends KeyStoreWebMsg<FormValidator<KeyGenerationRequest>>
        implements FormKeyed {

    /**
     * Filled during class initialization, so the decoding runs once per class. The getters index
     * entries 0 to 6, so the entries must keep their order.
     */
    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public KeyGenerationRequest(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getName() {
        return strings[5];
    }

    @Override
    public String getParametersString() {
        // The pattern gets the format value first and the key size second, and the key size is -1
        // when its lookup falls back.
        return String.format(strings[2], getFormat(), getKeySize());
    }

    public String formKey() {
        return requestContext.getParameter("", "");
    }

    public KeyFileFormat getAlgorithm() {
        // null is passed as the fallback, so callers must handle a missing algorithm.
        return requestContext.getParameterEnum(strings[1], KeyFileFormat.class, null);
    }

    public String getFormat() {
        return requestContext.getParameter(strings[3]);
    }

    public int getKeySize() {
        return requestContext.getParameterInt(strings[4], -1);
    }

    public char[] getCommonName() {
        return requestContext.getParameter(strings[0], "").toCharArray();
    }

    public char[] getSubject() {
        return requestContext.getParameter(strings[6], "").toCharArray();
    }

    /**
     * The unchecked cast means only a KeyGenerationEventHandler may be passed; any other handler
     * raises ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((KeyGenerationEventHandler) handler).handle(this);
    }

    @Override
    protected void validate(FormValidator<KeyGenerationRequest> validator, ResponseResult result) {
        validator.validateKeyPair(this, result);
    }

    // XOR-decodes the string table
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input has its char flipped here; longer inputs reach decodeString
        // unchanged.
        if (chars.length == 1) chars[0] ^= 32;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int key;
            // The key is picked by index modulo 5, so the key pattern repeats every five chars,
            // and the array is changed in place before the String is built.
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
