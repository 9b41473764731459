/*
 * Carries a non-null key and value to a NamedPairRequestHandler. accept reports true after the
 * handler returns, and onNotHandled throws RequestNotHandledException. toString wraps the pair
 * with two labels that are XOR-decoded when the class loads.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NamedPairRequest2 implements Request<NamedPairRequestHandler> {

    private final String key;
    private final String value;

      private static final String[] strings = {xorDecode(toXorChars("")),
                                          xorDecode(toXorChars(""))};

    
    
    public NamedPairRequest2(String key, String value) {

        Assert.notNull(key);
        this.key = key;

        Assert.notNull(value);
        this.value = value;
    }
    
    public boolean accept(NamedPairRequestHandler handler, EventContext context) throws RequestException {

        handler.handle(this, context);

        return true;
    }


    public void onNotHandled() throws RequestException {

        throw new RequestNotHandledException(this);
    }


    public String getKey() {

        return key;
    }


    public String getValue() {

        return value;
    }


    public String toString() {

        // strings[1] goes before the key and strings[0] before the value, so the output order is
        // the reverse of the array order.
        return strings[1] + key + '\'' + strings[0] + value + '\'' + '}';
    }

    
    // Single-character strings get an extra XOR before decoding
    private static char[] toXorChars(String text) {
        
    // A single character gets the position 4 key here and the position 0 key in xorDecode, so it
    // is XORed twice.
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
        chars[0] ^= 'V';
    }
    return chars;
    }
    
    // XORs each character with a key cycling over five values
    private static String xorDecode(char[] chars) {
        
    char[] result = chars;
    for (int i = 0, length = chars.length; i < length; i++) {
        
            int key;
            // The key choice repeats every five characters: position 5 gives 5 % 5 = 0 and reuses
            // the case 0 key.
            switch(i % 5) {
                case 0:
                    key = '[';
                    break;
                  
                case 1:
                    key = 'V';
                    break;
                  
                case 2:
                    key = 'n';
                    break;
                  
                case 3:
                    key = 'd';
                    break;
                  
                default:
                    key = 'V';
            }
            result[i] ^= key ;
        }
        // The array passed in is overwritten; interning makes equal results share one instance.
        return new String(result).intern();
    }

 
}
