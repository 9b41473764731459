/*
 * Validates a license by picking an OptionSet handler from the license's type and letting it check
 * the trimmed body of an HTTP GET to one fixed URL. Handlers are keyed by their name field at
 * construction, so a later handler with the same name replaces an earlier one. A license whose
 * type has no handler passes without any request being made. Every failure is rethrown as an
 * ApplicationException, including a failed cast to ServerLicense, a failed request and a rejected
 * check.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.AttributeMap;
import com.elrorio.ApplicationException;
import com.elrorio.LicenseValidator;
import com.elrorio.inet.HttpClient;
import com.elrorio.inet.HttpClient2;
import com.elrorio.inet.mft.ServerLicense;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.util.Map;

public class LicenseDispatcher implements LicenseValidator {

    /**
     * Timeout of 10000 ms, ten seconds, set on each new HttpClient before its request.
     */
    private static final int timeoutMillis = 10000;

    private final String url;
    private final Map<String, OptionSet> handlers;

    public LicenseDispatcher(String url, OptionSet... handlers) {
        Assert.notNull(url);

        this.url = url;
        this.handlers = CollectionTools.newMap();

        registerAll(handlers);
    }

    public void validate(AttributeMap license) throws ApplicationException {
        try {

            // The cast throws ClassCastException for any other AttributeMap, and the catch below
            // turns it into an ApplicationException.
            OptionSet handler = handlers.get(((ServerLicense) license).getType());

            if (handler != null) {
                handler.checkValue(fetchBody());
            }

        } catch (Throwable throwable) {
            // Throwable is caught, so errors as well as exceptions reach callers as
            // ApplicationException.
            throw ApplicationException.wrap(throwable);
        }
    }

    private String fetchBody() throws Exception {
        // A new client is created for every validation, and the timeout is set before the request
        // is made.
        HttpClient client = new HttpClient();

        client.setTimeout(timeoutMillis);

        return new HttpClient2(client)
                .get(url)
                .getBody()
                .trim();
    }

    @Override
    public String toString() {
        // Builds the text from two string-table entries around the URL and the handler map.
        return strings[1] + url + '\'' +
                strings[0] + handlers +
                '}';
    }

    private void registerAll(OptionSet[] handlers) {
        for (OptionSet handler : handlers) {
            this.handlers.put(handler.name, handler);
        }
    }

    private static final String[] strings = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    /**
     * Returns the characters of the given text. A one-character input is first XORed with 'i';
     * empty and longer input is returned unchanged.
     */
    private static char[] toXorChars(String result) {
        char[] chars = result.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'i';
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table.
    private static String xorDecode(char[] string) {
        for (int i = 0; i < string.length; ++i) {
            // Each position is XORed with the factor for its index modulo 5, so the factors repeat
            // every five characters. The array is changed in place and the result is interned.
            string[i] ^= xorFactor(i % 5);
        }
        return new String(string).intern();
    }

    /**
     * Maps a position from 0 to 4 to its XOR factor; any value above 3 gets the default factor.
     */
    private static int xorFactor(int mod) {
        switch (mod) {
            case 0:
                return 11;
            case 1:
                return 59;
            case 2:
                return 59;
            case 3:
                return 77;
            default:
                return 105;
        }

    }


}
