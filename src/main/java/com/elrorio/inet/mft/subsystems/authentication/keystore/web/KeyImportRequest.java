/*
 * Carries one key-import form submission, reading an alias, a key alias, two passwords and an
 * index from the inherited requestContext under names held in a static table. The framework routes
 * it to FormValidator.validateSelfSigned through validate and to a WriteEventHandler through
 * accept. getCompositeAlias joins the store alias with an optional key alias into one name.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class KeyImportRequest
        extends KeyStoreWebMsg<FormValidator<KeyImportRequest>>
        implements FormKeyed {

    /**
     * Nine entries filled at class load; the methods below use indexes 0 through 8, so the order
     * of entries matters.
     */
    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public KeyImportRequest(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getName() {
        return strings[8];
    }

    @Override
    public String getParametersString() {
        // The pattern receives alias, password and index in that order, and the index is -1 when
        // its lookup falls back.
        return String.format(strings[7], getAlias(), getPassword(), getIndex());
    }

    public String formKey() {
        return requestContext.getParameter("", "");
    }

    public String getAlias() {
        return requestContext.getParameter(strings[1]);
    }

    public String getKeyAlias() {
        // Unlike getAlias, this lookup supplies a fallback, and getCompositeAlias relies on that
        // before it calls length().
        return requestContext.getParameter(strings[6], "");
    }

    public String getCompositeAlias() {
        // With a key alias present, the result is the alias, then a separator from the table, then
        // the key alias; without one, it is the alias alone.
        StringBuilder b = new StringBuilder(getAlias());
        if (getKeyAlias().length() != 0) {
            b.append(strings[4]).append(getKeyAlias()).append("");
        }
        return b.toString();
    }

    public String getPassword() {
        return requestContext.getParameter(strings[2]);
    }

    public int getIndex() {
        // -1 is passed as the fallback value for the int lookup.
        return requestContext.getParameterInt(strings[0], -1);
    }

    /**
     * Both passwords are returned as char arrays built from a lookup that supplies a fallback, so
     * toCharArray is not handed a missing value.
     */
    public char[] getStorePassword() {
        return requestContext.getParameter(strings[5], "").toCharArray();
    }

    public char[] getKeyPassword() {
        return requestContext.getParameter(strings[3], "").toCharArray();
    }

    /**
     * The unchecked cast requires a WriteEventHandler; any other handler raises
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((WriteEventHandler) handler).handle(this);
    }

    @Override
    protected void validate(FormValidator<KeyImportRequest> validator, ResponseResult result) {
        validator.validateSelfSigned(this, result);
    }

    // XOR-decodes the string table
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra flip of its single char before the keyed
        // pass.
        if (chars.length == 1) chars[0] ^= 29;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int key;
            // Each char is XORed with one of five keys chosen by its index modulo 5, in place, and
            // the result is interned.
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
