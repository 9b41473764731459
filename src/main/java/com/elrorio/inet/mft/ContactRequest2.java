/*
 * Carries a non-null name and Contact to a ContactRequestHandler2. accept reports true once the
 * handler returns, and onNotHandled throws RequestNotHandledException. toString builds its text
 * from two labels that are XOR-decoded once, when the class loads.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ContactRequest2 implements Request<ContactRequestHandler2> {
    
    private final String name;
    
    private final Contact contact;

    /**
     * Both labels are decoded during static initialization; toString puts the first before the
     * name and the second before the contact.
     */
    private static final String[] strings = {xorDecode(toXorChars("")),
                                          xorDecode(toXorChars(""))};

    
    public ContactRequest2(String name, Contact contact) {

        Assert.notNull(name);
        this.name = name;

        Assert.notNull(contact);
        this.contact = contact;
    }
    
    public String getName() 
    {
        return name;
    }


    public Contact getContact() 
    {
        return contact;
    }
    
    
    public boolean accept(ContactRequestHandler2 handler, EventContext context) throws RequestException {

        handler.handle(this, context);

        return true;
    }


    public void onNotHandled() throws RequestException {

        throw new RequestNotHandledException(this);
    }


    @Override
    public String toString() {

        return strings[0] + name + '\'' + strings[1] + contact + '}';
    }
    
    
    // Single-character strings get an extra XOR before decoding
    private static char[] toXorChars(String text) {
        
    // toCharArray gives a fresh array for xorDecode to change in place. A one-character array is
    // first XORed with the same key that xorDecode uses at position 4, and then with the position
    // 0 key.
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
        chars[0] ^= 'u';
    }
    return chars;
    }
    
    // XORs each character with a key cycling over five values
    private static String xorDecode(char[] chars) {
        
    char[] result = chars;
    for (int i = 0, length = chars.length; i < length; i++) {
        
            int key;
            // The key depends on the position modulo 5. Position 7 gives 7 % 5 = 2, so it uses the
            // case 2 key, and positions 4, 9 and 14 fall to the default key.
            switch(i % 5) {
                case 0:
                    key = '7';
                    break;
                  
                case 1:
                    key = '\36';
                    break;
                  
                case 2:
                    key = 'L';
                    break;
                  
                case 3:
                    key = '^';
                    break;
                  
                default:
                    key = 'u';
            }
            result[i] ^= key ;
        }
        // result is the same array that was passed in, so the input is overwritten; interning
        // makes equal labels share one String instance.
        return new String(result).intern();
    }
 
}
