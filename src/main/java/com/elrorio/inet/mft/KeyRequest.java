package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class KeyRequest implements Request<KeyRequestHandler> {

    private final String key;

    public KeyRequest(String aKey) {
        Assert.notNull(aKey);
        key = aKey;
    }

    public boolean accept(KeyRequestHandler keyRequestHandler, EventContext eventContext) throws Request.RequestException {
        keyRequestHandler.handle(this, eventContext);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getKey() {
        return key;
    }

    public String toString() {
        return prefix + key + '\'' + '}';
    }

    // repeating XOR key used by decode
    private static final char[] cipher = { '\u0016', '=', 'G', '\n', '\u0004' };

    private static final String prefix = decode(decodeChars(""));

    private static char[] decodeChars(String text) {
        char[] charArray = text.toCharArray();
        if ( charArray.length == 1 ) {
            charArray[0] ^= '\u0004';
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
