/*
 * Carries a non-null ServiceDescriptor to a ServiceStartRequestHandler and returns the handler's
 * boolean from accept unchanged. If no handler takes the request, onNotHandled throws
 * RequestNotHandledException. The descriptor is fixed by the constructor since no setter exists,
 * and toString prefixes it with a label unmasked once at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ServiceStartRequest implements Request<ServiceStartRequestHandler> {

    /**
     * Assigned only in the constructor, after the null check.
     */
    private ServiceDescriptor serviceDescriptor;
    // String constants are stored XOR-masked and unmasked on class load.
    private static final String STRING = decode(prepare(""));

    public ServiceStartRequest(ServiceDescriptor serviceDescriptor) {
        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;
    }

    /**
     * The result is whatever the handler's handle returns, not a fixed value.
     */
    public boolean accept(ServiceStartRequestHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    /**
     * Output is the label, the descriptor, then a closing brace.
     */
    public String toString() {
        return STRING +
                serviceDescriptor +
                '}';
    }

    /**
     * Alters the input only when it has exactly one character, XORing it with 0x79.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x79;
        }
        return chars;
    }

    /**
     * Walks the array in place, XORing each character with one of five keys selected by index
     * modulo 5, and returns the interned string.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = buffer;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 121;
                    break;
            }
            target[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }
}
