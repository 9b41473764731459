/*
 * Wraps a non-null Domain and delivers it to a DomainRequestHandler's handleDomainRequest. Unlike
 * most requests here, accept always returns false and onNotHandled is empty, so this class raises
 * no error when nobody handles it. toString prints a decoded prefix before the domain.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DomainRequest implements Request<DomainRequestHandler> {

    private final Domain domain;

    public DomainRequest(Domain aDomain) {
        Assert.notNull(aDomain);
        domain = aDomain;
    }

    /**
     * False comes back regardless of what the handler did.
     */
    public boolean accept(DomainRequestHandler domainRequestHandler, EventContext eventContext) throws Request.RequestException {
        domainRequestHandler.handleDomainRequest(this, eventContext);
        return false;
    }

    /**
     * Left empty, so having no handler produces no exception from this request.
     */
    public void onNotHandled() throws Request.RequestException {
    }

    public Domain getDomain() {
        return domain;
    }

    public String toString() {
        return prefix + domain + '}';
    }

    // repeating XOR key used by decode
    private static final char[] cipher = { 'E', '/', 'P', ';', 'S' };

    /**
     * Built once at class load through decodeChars and then decode.
     */
    private static final String prefix = decode(decodeChars(""));

    /**
     * Only a one-character input is pre-XORed with the key's last element; others pass through
     * unchanged.
     */
    private static char[] decodeChars(String text) {
        char[] charArray = text.toCharArray();
        if ( charArray.length == 1 ) {
            charArray[0] ^= 'S';
        }
        return charArray;
    }

    /**
     * XORs each char with cipher at index modulo 5, so index 7 uses cipher[2]; the result is
     * interned.
     */
    private static String decode(char[] text) {
        for (int i = 0; i < text.length; i++) {
            text[i] ^= cipher[i % cipher.length];
        }
        return new String( text ).intern();
    }

}
