/*
 * Base for web messages that carry an account form. Each getter rebuilds an AccountVO from the
 * request parameters through getValueObject, so each call reads the request again and edits to a
 * returned VO are not kept. Subclasses supply validate, which isValid runs against the message's
 * ResponseResult before reporting its success. getDomain reaches the domain two context levels
 * above the message's own context.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.util.event.AbstractEvent;

/**
 * Base Msg implementor that provides accessors for the standard account
 * attributes.<br>
 *
 * @see AccountVO
 */
public abstract class AccountMsg<V extends Validator> extends WebMsg {

    /**
     * Nine strings made once at class load; index 0 prefixes getParametersString and the others
     * name the form fields read by getValueObject.
     */
    private static final String[] parameterNames;

    static {
        String[] values = new String[9];
        values[4] = decodeString(toScrambledChars(""));
        values[5] = decodeString(toScrambledChars(""));
        values[6] = decodeString(toScrambledChars(""));
        values[7] = decodeString(toScrambledChars(""));
        values[8] = decodeString(toScrambledChars(""));
        values[0] = decodeString(toScrambledChars(""));
        values[1] = decodeString(toScrambledChars(""));
        values[2] = decodeString(toScrambledChars(""));
        values[3] = decodeString(toScrambledChars(""));
        parameterNames = values;
    }

    protected AccountMsg(final RequestContext requestContext, final ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    /**
     * Concatenation calls the value object's toString, on a value object built from a fresh read
     * of the parameters.
     */
    public String getParametersString() {
        return parameterNames[0] + this.getValueObject();
    }

    /**
     * The context two levels up must be a Domain, or the cast throws ClassCastException.
     */
    public Domain getDomain() {
        return (Domain) this.getContext().getEnclosedContext().getEnclosedContext();
    }

    /**
     * Builds a new AccountVO on every call. A missing password parameter becomes "", while
     * company, phone code, number and extension default to null explicitly; login, username and
     * email use the one-argument getParameter.
     */
    public AccountVO getValueObject() {
        boolean toggled = AccountMessageHandler.reentryFlag;
        AccountVO vo = new AccountVO();
        vo.setLogin(this.requestContext.getParameter(parameterNames[2]));
        vo.setUsername(this.requestContext.getParameter(parameterNames[8]));
        vo.setPassword(this.requestContext.getParameter(parameterNames[3], ""));
        vo.setEmailAddress(this.requestContext.getParameter(parameterNames[7]));
        vo.setCompanyName(this.requestContext.getParameter(parameterNames[6], (String) null));
        vo.setPhoneCode(this.requestContext.getParameter(parameterNames[1], (String) null));
        vo.setPhoneNumber(this.requestContext.getParameter(parameterNames[5], (String) null));
        vo.setPhoneExtension(this.requestContext.getParameter(parameterNames[4], (String) null));
        if (toggled) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }

        return vo;
    }

    /**
     * Each of these getters calls getValueObject, so reading several fields reads all the request
     * parameters once per field.
     */
    public String getLogin() {
        return this.getValueObject().getLogin();
    }

    public String getUsername() {
        return this.getValueObject().getUsername();
    }

    public String getEmail() {
        return this.getValueObject().getEmailAddress();
    }

    public char[] getPassword() {
        return this.getValueObject().getPassword();
    }

    public String getCompanyName() {
        return this.getValueObject().getCompanyName();
    }

    public String getCountryCode() {
        return this.getValueObject().getPhoneCode();
    }

    public String getPhoneNumber() {
        return this.getValueObject().getPhoneNumber();
    }

    public String getPhoneExtension() {
        return this.getValueObject().getPhoneExtension();
    }

    /**
     * The result object comes from getResult and is filled by validate, so a failure recorded by
     * the subclass makes this return false.
     */
    public boolean isValid(final V validator) {
        ResponseResult result = this.getResult();
        this.validate(validator, result);
        return result.isSuccess();
    }

    protected abstract void validate(V validator, ResponseResult result);

    private static char[] toScrambledChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 86;
        }

        return chars;
    }

    /**
     * XORs each character in place with the key for its index mod 5, e.g. index 2 uses the
     * character with code 1, and interns the result; a one-character input was XORed with 86
     * beforehand.
     */
    private static String decodeString(final char[] input) {
        int length = input.length;
        char[] chars = input;

        for (int i = 0; length > i; ++i) {
            char c = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = '=';
                    break;
                case 1:
                    key = 'H';
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 'o';
                    break;
                default:
                    key = 'V';
            }

            chars[i] = (char) (c ^ key);
        }

        return (new String(chars)).intern();
    }
}
