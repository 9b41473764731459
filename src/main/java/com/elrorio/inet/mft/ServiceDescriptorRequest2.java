/*
 * Carries a non-null name and ServiceDescriptor to a ServiceDescriptorRequestHandler, and accept
 * returns the result of handleDelete. onNotHandled throws RequestNotHandledException. toString
 * joins the two fields with two labels that are XOR-decoded once, at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ServiceDescriptorRequest2 implements Request<ServiceDescriptorRequestHandler> {
    
    private final String name;
    private final ServiceDescriptor serviceDescriptor;

     
    private static final String[] strings = {xorDecode(toXorChars("")),
                                          xorDecode(toXorChars(""))};

     
    public ServiceDescriptorRequest2(String name, ServiceDescriptor serviceDescriptor) {

        Assert.notNull(name);
        this.name = name;

        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;
    }
    
    public boolean accept(ServiceDescriptorRequestHandler handler, EventContext context) throws RequestException {

        // The boolean comes straight from the handler, so each handler decides whether accept
        // reports true.
        return handler.handleDelete(this, context);
    }


    public void onNotHandled() throws RequestException {

        throw new RequestNotHandledException(this);
    }


    public String getName() {

        return name;
    }


    public ServiceDescriptor getServiceDescriptor() {

        return serviceDescriptor;
    }


    @Override
    public String toString() {

        // strings[1] goes before the name and strings[0] before the descriptor, whose own toString
        // supplies its part of the text.
        return strings[1] + name + '\'' + strings[0] + serviceDescriptor + '}';
    }
     
    // Single-character strings get an extra XOR before decoding
    private static char[] toXorChars(String text) {
        
    // toCharArray returns a new array, so the later in-place XOR leaves the source String
    // unchanged. A one-character input first gets the position 4 key.
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
        chars[0] ^= 'D';
    }
    return chars;
    }
  
    // XORs each character with a key cycling over five values
    private static String xorDecode(char[] chars) {
        
    char[] result = chars;
    for (int i = 0, length = chars.length; i < length; i++) {
        
            int key;
            // The key index is i % 5: position 3 uses the case 3 key, and position 8 gives 8 % 5 =
            // 3, the same key.
            switch(i % 5) {
                case 0:
                    key = 'V';
                    break;
                  
                case 1:
                    key = ':';
                    break;
                  
                case 2:
                    key = 'A';
                    break;
                  
                case 3:
                    key = 'b';
                    break;
                  
                default:
                    key = 'D';
            }
            result[i] ^= key ;
        }
        // Interning returns the canonical String instance for these characters.
        return new String(result).intern();
    }
 
}
