/*
 * Carries a non-null Domain to a TransferHandler2. accept reports true after the handler returns,
 * and onNotHandled throws RequestNotHandledException. toString puts one label, XOR-decoded at
 * class load, before the domain and closes with a brace.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DomainRequest3 implements Request<TransferHandler2> {

    private final Domain domain;

    private static final String label = xorDecode(toXorChars(""));

    
    public DomainRequest3(Domain domain) {

        Assert.notNull(domain);
        this.domain = domain;
    }


    public boolean accept(TransferHandler2 handler, EventContext context) throws RequestException {

        handler.handle(this, context);

        return true;
    }


    public void onNotHandled() throws RequestException {

        throw new RequestNotHandledException(this);
    }


    public Domain getDomain() {

        return domain;
    }

    
    public String toString() {
        return label + domain + '}';
    }

    
    // Single-character strings get an extra XOR before decoding
    private static char[] toXorChars(String text) {
        // A one-character string is XORed here with the position 4 key, and xorDecode then applies
        // the position 0 key to it.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '7';
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String xorDecode(char[] chars) {
        char[] result = chars;
        for (int i = 0, length = chars.length; i < length; i++) {
            int key;
            // Position i uses key number i % 5; for example, position 6 gives 6 % 5 = 1, which is
            // the case 1 key.
            switch (i % 5) {
               case 0:
                  key = 'D';
                  break;

               case 1:
                  key = 's';
                  break;

               case 2:
                  key = '9';
                  break;

               case 3:
                  key = '`';
                  break;

               default:
                  key = '7';
            }
            result[i] ^= key;
        }
        // The input array is modified in place and then returned as an interned String.
        return new String(result).intern();
    }
    
}
