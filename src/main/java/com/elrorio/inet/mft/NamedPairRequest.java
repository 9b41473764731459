package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 *
 * Request carrying two related strings.
 *
 */
public class NamedPairRequest implements Request<ProfileRequestHandler2> {

    private final String first;
    private final String second;
    private static final String[] encodedPrefixes = {
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public NamedPairRequest(String first, String second) {
        Assert.notNull(first);
        this.first = first;
        Assert.isValidString(second);
        this.second = second;
    }

    public boolean accept(ProfileRequestHandler2 requestHandler, EventContext eventContext)
            throws RequestException {
        requestHandler.handle(this, eventContext);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String toString() {
        return new StringBuilder().append(encodedPrefixes[0])
                .append(first).append('\'')
                .append(encodedPrefixes[1])
                .append(second).append('\'')
                .append('}')
                .toString();
    }

    private static char[] xorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 7);
        }
        return chars;
    }

    private static String xorDecode(char[] encoded) {
        int i = 0;

        for(int size = encoded.length; i < size; ++i) {
            char key;
            switch(i % 5) {
                case 0:
                    key = 'y';
                    break;
                case 1:
                    key = '\u0010';
                    break;
                case 2:
                    key = '2';
                    break;
                case 3:
                    key = 'c';
                    break;
                default:
                    key = '\u0007';
            }

            encoded[i] ^= key;
        }

        return (new String(encoded)).intern();
    }
}
