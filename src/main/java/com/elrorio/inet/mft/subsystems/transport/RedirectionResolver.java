/*
 * Turns an account's redirection setting into a redirect string, serving as the handler for four
 * redirection kinds. Management and directory redirections map to fixed strings from the table,
 * custom ones return their own URL, and reset-password ones append an encoded query to a fixed
 * base. That query holds the account's name, looked up by posting a request, and a follow-up
 * target: the redirection's message when valid, or else the account's login redirection resolved
 * through this same resolver.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.AccountNameRequest;
import com.elrorio.inet.vfs.CustomRedirection;
import com.elrorio.inet.vfs.DirectoryRedirection;
import com.elrorio.inet.vfs.ManagementRedirection;
import com.elrorio.inet.vfs.ResetPasswordRedirection;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RedirectionResolver implements
        DirectoryRedirection.Handler,
        ManagementRedirection.Handler,
        CustomRedirection.Handler,
        ResetPasswordRedirection.Handler {

    private final EventContext eventContext;

    /**
     * Index 0 is the directory result, 1 the charset name for URLEncoder, 2 the query key for the
     * follow-up target, 3 the reset-password base and 4 the management result.
     */
    private static final String []strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public RedirectionResolver(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
    }

    public String handle(ManagementRedirection redirection) {
        return strings[4];
    }

    public String handle(DirectoryRedirection redirection) {
        return strings[0];
    }

    public String handle(CustomRedirection redirection) {
        return redirection.getUrl();
    }

    public String handle(ResetPasswordRedirection redirection) {
        // A HashMap keeps no insertion order, so the two pairs may appear in the query in either
        // order.
        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("", postRedirection(redirection));
        queryParams.put(strings[2], resolveRedirectTarget(redirection));
        
        return strings[3] + buildQuery(queryParams);
    }

    private String resolveRedirectTarget(ResetPasswordRedirection redirection) {
        return StringTools.isValidString(redirection.getMessage()) ? redirection.getMessage() :
                redirection.getAccount().getLoginRedirection().accept(this);
    }

    /**
     * A failed name request yields a blank name instead of an exception, so the redirect is still
     * built.
     */
    private String postRedirection(ResetPasswordRedirection redirection) {
        try {
            return eventContext.post(new AccountNameRequest(redirection.getAccount())).getName();
        } catch (Request.RequestException e) {
            return "";
        }
    }

    /**
     * Encodes each key and value and writes a separator only when another entry follows, so none
     * trails the last pair.
     */
    private String buildQuery(Map<String, String> queryParams) {
        boolean shortCircuit = DomainServiceManager.firstOnly;
        
        StringBuilder query = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = queryParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            query.append(encodeComponent(entry.getKey()));
            query.append("");
            query.append(encodeComponent(entry.getValue()));

            if (iterator.hasNext()) {
                query.append("");
            }
            if (shortCircuit)
                break;
        }
        return query.toString();
    }

    private String encodeComponent(String value) {
        try {
            // URLEncoder applies form encoding, so a space becomes a plus; an unsupported charset
            // name leaves the value unencoded.
            return URLEncoder.encode(value, strings[1]);
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }


    /**
     * Only a one-character input is changed, XORed with decodeString's fifth key slot.
     */
    private static char[]toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0]^= (char)'h';
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-character key picked by i % 5 and returns the
     * interned string.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char ch;
            switch (i % 5) {
                case 0:
                    ch = (char)'\u001e';
                    break;
                case 1:
                    ch = (char)'f';
                    break;
                case 2:
                    ch = (char)'u';
                    break;
                case 3:
                    ch = (char)'-';
                    break;
                default:
                    ch = (char)'h';
            }
            chars[i]^= ch;
        }
        return new String(chars).intern();
    }
}
