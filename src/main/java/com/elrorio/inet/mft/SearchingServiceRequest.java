/*
 * Carries a SearchingServiceConfiguration as a request that the event Request mechanism passes to
 * SearchingServiceRequestHandler instances. accept hands the request to the handler's process
 * method and reports it handled. If no handler takes it, onNotHandled raises
 * RequestNotHandledException. A static initializer builds the toString prefix by passing a
 * character array through the two XOR helpers at the bottom.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class SearchingServiceRequest implements Request<SearchingServiceRequestHandler> {
    /**
     * Required and fixed at construction, so getSearchingServiceConfiguration never returns null.
     */
    private final SearchingServiceConfiguration searchingServiceConfiguration;
    private static final String toStringPrefix;

    static {
        // Runs once when the class loads; toXorChars then xorDecode produce the interned prefix
        // used by toString.
        toStringPrefix = xorDecode(toXorChars(""));
    }

    public SearchingServiceRequest(final SearchingServiceConfiguration searchingServiceConfiguration) {
        super();
        Assert.notNull(searchingServiceConfiguration);
        this.searchingServiceConfiguration = searchingServiceConfiguration;
    }

    /**
     * Returns true whenever process returns normally; any RequestException from the handler
     * propagates to the caller instead.
     */
    public boolean accept(final SearchingServiceRequestHandler requestHandler, final EventContext eventContext) throws RequestException {
        requestHandler.process(this, eventContext);
        return true;
    }

    public void onNotHandled() throws RequestException {
        // Signals that the request went unhandled by raising an exception instead of returning
        // silently.
        throw new RequestNotHandledException(this);
    }

    public SearchingServiceConfiguration getSearchingServiceConfiguration() {
        return searchingServiceConfiguration;
    }

    @Override
    public String toString() {
        // Appends the configuration's own toString and a closing brace to the prefix.
        return toStringPrefix + searchingServiceConfiguration + '}';
    }

    // Decodes the string constants
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR, so its single char ends up XORed with
        // 0x4f and then 0x76, a net 0x39.
        if (chars.length == 1) {
            chars[0] ^= (char) 0x4f;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // Picks the XOR key from the character's index modulo 5, so keys repeat every five
            // characters: index 0 and 5 use 0x76, index 1 and 6 use 0x18.
            switch (i % 5) {
                case 1:
                    chars[i] ^= (char) 0x18;
                    continue;
                case 2:
                    chars[i] ^= (char) 0x5d;
                    continue;
                case 3:
                    chars[i] ^= (char) 0x6b;
                    continue;
                case 4:
                    chars[i] ^= (char) 0x4f;
                    continue;
                case 0:
                    chars[i] ^= (char) 0x76;
                    continue;
            }
        }
        // Interns the result so equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
