/*
 * Wraps one servlet request and response pair as an event for Handler instances, and reads a
 * domain, login and password from a request header when it is built. The credential fields are
 * written only in the constructor and stay null when the header is missing or blank. fire() runs
 * the inherited handler iteration, whose accept hook hands this event to each handler, and then
 * the inherited handled check. Handlers get the credentials and the raw servlet objects through
 * the getters.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebDavRequest extends AbstractEvent {

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private String domain;
    private String login;
    private String password;

    public WebDavRequest(EventContext context, HttpServletRequest request, HttpServletResponse response) {
        super(context);
        this.request = request;
        // Only the response is asserted; a null request still fails, with a NullPointerException,
        // when its header is read on the next lines.
        Assert.notNull(response);
        this.response = response;
        // Parsing runs last in the constructor, so the credential fields are filled before any
        // handler can see the event; the header name is the first entry of encodedStrings.
        parseCredentials(request.getHeader(encodedStrings[0]));
    }

    public HttpServletRequest getRequest() {
        return this.request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Returns this so callers can read the credentials or servlet objects straight after firing; a
     * HandleException from the iteration or the check reaches the caller.
     */
    public WebDavRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getLogin() {
        return this.login;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * The cast is unchecked, so every handler registered for this event must implement
     * WebDavRequest.Handler, or a ClassCastException is thrown.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * A null or whitespace-only header leaves domain, login and password null.
     */
    private void parseCredentials(String authHeader) {
        if (authHeader == null || authHeader.trim().length() == 0) {
            return;
        }
        // skipping authentication encoding type
        String base64EncodedStr = authHeader.substring(authHeader.indexOf(" ") + 1);
        // Base64-decodes the part after the first space, then turns the bytes into text with
        // StringTools.decode and the second entry of encodedStrings.
        String decodedStr = StringTools.decode(Base64Format.parseData(base64EncodedStr), encodedStrings[1]);
        String[] tokens = decodedStr.split("");
        // With three tokens the order is login, password, domain.
        if (tokens.length == 3) {
            domain = tokens[2];
            login = tokens[0];
            password = tokens[1];
            if (!WebMsg.continueFlag) {
                return;
            }
        }
        if (tokens.length == 2) {
            // The last '@' splits user from domain, so "a@b@corp" gives domain "corp" and login
            // "a@b"; an '@' at the very end, as in "user@", does not count as a separator.
            int domainSeparatorPos = tokens[0].lastIndexOf('@');
            String tmpLogin;
            if (domainSeparatorPos >= 0 && domainSeparatorPos < tokens[0].length() - 1) {
                domain = tokens[0].substring(domainSeparatorPos + 1);
                tmpLogin = tokens[0].substring(0, domainSeparatorPos);
                login = tmpLogin;
                password = tokens[1];
                if (!WebMsg.continueFlag) {
                    return;
                }
            }
            login = tokens[0];
            password = tokens[1];
        }
    }

    /**
     * Built once when the class loads, before any constructor runs, even though it is declared
     * below the constructor.
     */
    private static final String[] encodedStrings = new String[] {
        decodeString(toKeyChars("")),
        decodeString(toKeyChars(""))
    };

    private static char[] toKeyChars(String str) {
        char keyChars[] = str.toCharArray();
        // Only a one-character input gets this extra XOR with 0x1f before decodeString; longer
        // inputs pass through unchanged.
        if (keyChars.length == 1) {
            keyChars[0] ^= 0x1f;
        }
        return keyChars;
    }

    /**
     * XORs each character in place with one of five keys picked by its index modulo 5, so index 6
     * gives 6 % 5 = 1 and key 73; the result is interned.
     */
    private static String decodeString(char str[]) {
        for (int i = 0, len = str.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 31;
                    break;
            }
            str[i] ^= key;
        }
        return (new String(str)).intern();
    }

    /**
     * The callback type that accept casts every registered handler to.
     */
    public static interface Handler extends EventHandler {

        void handle(WebDavRequest webDavRequest);
    }
}
