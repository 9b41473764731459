/*
 * Checks a server license against a remote endpoint. validate casts the attributes to
 * ServerLicense, fills the URL template with the owner, host and type, fetches the response body
 * through an HttpsProxyClient with a fixed timeout, and raises ApplicationException when the
 * trimmed body equals the blocked value, ignoring case. MIME, wrapped and runtime exceptions
 * raised during the check are only logged at INFO, after which validate returns normally; any
 * other throwable is passed through ApplicationException.wrap and rethrown.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.ApplicationException;
import com.elrorio.AttributeMap;
import com.elrorio.inet.HttpClient2;
import com.elrorio.inet.WrappedException;
import com.elrorio.inet.proxy.HttpsProxyClient;
import com.elrorio.inet.mft.ServerLicense;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseValidator implements com.elrorio.LicenseValidator {

    /**
     * Passed to HttpsProxyClient.setTimeout for each request.
     */
    private static final int timeoutMillis = 10000;
    private final String urlTemplate;
    /**
     * Response text that marks a license as rejected; it is compared, ignoring case, against the
     * trimmed response body.
     */
    private final String blockedValue;
    private final Logger logger;
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public LicenseValidator(String urlTemplate, String blockedValue) {
        Assert.notNull(urlTemplate);
        this.urlTemplate = urlTemplate;
        Assert.notNull(blockedValue);
        this.blockedValue = blockedValue;
        this.logger = Logger.getLogger(STRINGS[3]);
    }

    /**
     * Catch order matters: the three specific kinds are logged and swallowed, while anything else,
     * including the rejection from rejectIfBlocked unless it is one of those kinds, goes through
     * ApplicationException.wrap.
     */
    public void validate(AttributeMap attributes) throws ApplicationException {
        try {
            // Attributes that are not a ServerLicense raise ClassCastException, a
            // RuntimeException, so that case is only logged.
            ServerLicense license = (ServerLicense) attributes;
            String url = buildUrl(license);
            String blocked = fetchResponse(url);
            rejectIfBlocked(blocked);
        } catch (MimeException e) {
            logError(e);
        } catch (WrappedException e) {
            logError(e);
        } catch (RuntimeException e) {
            logError(e);
        } catch (Throwable e) {
            throw ApplicationException.wrap(e);
        }
    }

    private String buildUrl(ServerLicense license) {
        String owner = normalizeField(license.getOwner());
        // A null host is replaced by STRINGS[4]; owner and type must be non-null, because
        // normalizeField calls replaceAll on them and a NullPointerException would end up in the
        // RuntimeException branch.
        String host = (license.getHost() == null ? STRINGS[4] : license.getHost());
        String type = normalizeField(license.getType());
        // The template's format specifiers receive the values in the order owner, host, type; a
        // template with three %s gets them in exactly that order.
        return String.format(urlTemplate, owner, host, type);
    }

    private String fetchResponse(String url) throws Exception {
        HttpsProxyClient proxyClient = new HttpsProxyClient();
        proxyClient.setTimeout(timeoutMillis);
        HttpClient2 httpClient = new HttpClient2(proxyClient);
        // Trimming means a trailing newline or spaces in the body do not prevent a match with the
        // blocked value.
        return httpClient.get(url).getBody().trim();
    }

    private void rejectIfBlocked(String licenseResponse) throws ApplicationException {
        if (blockedValue.equalsIgnoreCase(licenseResponse)) {
            throw new ApplicationException(STRINGS[0]);
        }
    }

    private String normalizeField(String string) {
        // replaceAll treats STRINGS[1] as a regular expression and STRINGS[2] as a replacement
        // pattern, replacing every match.
        return string.replaceAll(STRINGS[1], STRINGS[2]);
    }

    private void logError(Exception e) {
        if (logger.isLoggable(Level.INFO)) {
            // The exception is attached to the log record so its stack trace is kept.
            logger.log(Level.INFO, STRINGS[5], e);
        }
    }

    // Prepares an encoded string constant for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x23;
        }
        return chars;
    }

    // Decodes an encoded string constant with a rotating XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
