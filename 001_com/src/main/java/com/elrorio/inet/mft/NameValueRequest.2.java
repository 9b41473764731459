package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NameValueRequest implements Request<NameValueRequestHandler> {

    private final String name;
    private final String value;

    public NameValueRequest(String aName, String aValue) {
        Assert.notNull(aName);
        name = aName;

        Assert.isValidString(aValue);
        value = aValue;
    }

    public boolean accept(NameValueRequestHandler aHandler, EventContext aEventContext) throws Request.RequestException {
        aHandler.handle(this, aEventContext);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return labels[ 0 ] + name + '\'' + labels[ 1 ] + value + '\'' + '}';
    }

    // repeating XOR key used by decode
    private static final char[] cipher = { '2', 'W', 'V', '4', ' ' };

    private static final String[] labels = {
        decode(decodeChars("")),
        decode(decodeChars(""))
    };

    private static char[] decodeChars(String text) {
        char[] charArray = text.toCharArray();
        if ( charArray.length == 1 ) {
            charArray[0] ^= ' ';
        }
        return charArray;
    }

    private static String decode(char[] text) {
        for (int i = 0; i < text.length; i++) {
            text[i] ^= cipher[i % cipher.length];
        }
        return new String( text ).intern();
    }
}
