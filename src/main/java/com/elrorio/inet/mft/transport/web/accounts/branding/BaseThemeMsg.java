/*
 * Holds what the add, edit and delete theme messages share. The theme name comes from a request
 * parameter, the caller's domain from the authentication token, and the uploaded logo from a
 * multipart request. Subclasses supply getName, the cast in accept, and validate, which
 * ManageBrandingHandler calls with a Validator built for the current account. getParametersString
 * joins a fixed prefix with the theme name.
 */
package com.elrorio.inet.mft.transport.web.accounts.branding;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;

import javax.servlet.http.HttpServletRequest;

abstract class BaseThemeMsg extends WebMsg {

    protected static final String NAME_PARAM;
    protected static final String LOGO_PARAM;
    /**
     * Fixed text that getParametersString places before the theme name.
     */
    private static final String PARAMS_PREFIX;

    static {
        // All three constants are resolved at class load, before any subclass instance can read
        // them.
        PARAMS_PREFIX = decode(toChars(""));
        LOGO_PARAM = decode(toChars(""));
        NAME_PARAM = decode(toChars(""));
    }

    protected BaseThemeMsg(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getParametersString() {
        // If getThemeName returns null, Java string concatenation appends the text "null" rather
        // than throwing.
        return PARAMS_PREFIX + getThemeName();
    }

    public String getThemeName() {
        return requestContext.getParameter(NAME_PARAM);
    }

    public String getDomainName() {
        // Returns null instead of throwing when the request carries no authentication token.
        AuthToken auth = requestContext.getAuthentication();
        return auth != null ? auth.getDomain() : null;
    }

    public MultipartFile getLogoFile() {
        HttpServletRequest req = requestContext.getRequest();
        // Only a multipart request can carry the logo part, so any other request type yields null
        // here.
        return (req instanceof MultipartHttpServletRequest) ? ((MultipartHttpServletRequest) req).getFile(LOGO_PARAM) : null;
    }

    /**
     * Each subclass passes itself to the matching Validator overload, and errors collect on the
     * response result.
     */
    protected abstract void validate(Validator validator);

    /**
     * Masks only a one-character input; any other length is returned as is.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 73;
        }
        return chars;
    }

    // Restores an obfuscated string constant.
    private static String decode(char[] chars) {
        // XORs each char with a key that cycles every five positions, then interns the result.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 24;
                break;
            case 1:
                key = 62;
                break;
            case 2:
                key = 3;
                break;
            case 3:
                key = 124;
                break;
            default:
                key = 73;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
