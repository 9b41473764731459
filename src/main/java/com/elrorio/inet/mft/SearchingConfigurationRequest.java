/*
 * Request with no inputs that asks a SearchingConfigurationRequestHandler for a
 * SearchingServiceConfiguration. accept hands the request over and returns true, the handler
 * stores its answer through the setter, and onNotHandled throws RequestNotHandledException.
 * toString shows the stored configuration after a decoded static prefix.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class SearchingConfigurationRequest implements Request<SearchingConfigurationRequestHandler> {


    /**
     * Stays null until a handler calls setSearchingConfiguration.
     */
    private SearchingServiceConfiguration searchingConfiguration;

    /**
     * Returns true once the handler call completes, and exceptions from the handler propagate.
     */
    public boolean accept(SearchingConfigurationRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public SearchingServiceConfiguration getSearchingConfiguration() {
        return searchingConfiguration;
    }

    /**
     * Rejects null, so once a value is set it cannot be cleared.
     */
    public void setSearchingConfiguration(SearchingServiceConfiguration searchingConfiguration) {
        Assert.notNull(searchingConfiguration);
        this.searchingConfiguration = searchingConfiguration;
    }

    /**
     * Before any handler sets the configuration, string concatenation puts the text null before
     * the closing brace.
     */
    public String toString() {
        return encodedPrefix + searchingConfiguration + '}';
    }

    /**
     * Only a one-char string has its char XORed; empty and longer strings are returned as their
     * plain char array.
     */
    private static char[] xorChars(String value) {
        char[] encoded = value.toCharArray();
        if (encoded.length == 1) {
            encoded[0] ^= 47;
        }
        return encoded;
    }

    /**
     * Chooses among five keys by index modulo 5, so index 9 takes the default key. It overwrites
     * the passed array and returns the interned string.
     */
    private static String xorDecode(char[] encrypted) {
        char[] decoded = encrypted;
        int length = decoded.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                	decoded[i] = ((char)(decoded[i] ^ 82));
                	break;
                case 1:
                	decoded[i] = ((char)(decoded[i] ^ 67));
                	break;
                case 2:
                	decoded[i] = ((char)(decoded[i] ^ 5));
                	break;
                case 3:
                	decoded[i] = ((char)(decoded[i] ^ 45));
                	break;
                default:
                	decoded[i] = ((char)(decoded[i] ^ 47));
                	break;
            }
        }
        return new String(decoded).intern();
    }

    /**
     * Computed once at class load and reused by every toString call.
     */
    private static final String encodedPrefix = xorDecode(xorChars(""));

}
