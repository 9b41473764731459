/*
 * Carries a final, non-null ServiceDescriptor to a ServiceStopRequestHandler. accept always
 * returns false after the handler runs, and onNotHandled is empty, so a stop request that no
 * handler takes raises no error, matching ConfigurationRequest and differing from the start and
 * restart requests. toString prefixes the descriptor with a label unmasked at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ServiceStopRequest implements Request<ServiceStopRequestHandler> {

    /**
     * Final, so the descriptor given to the constructor is the only one this request ever holds.
     */
    private final ServiceDescriptor serviceDescriptor;
    // String constants are stored XOR-masked and unmasked on class load.
    private static final String STRING = decode(prepare(""));

    public ServiceStopRequest(ServiceDescriptor serviceDescriptor) {
        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;
    }

    /**
     * Calls the handler and reports false regardless of its outcome.
     */
    public boolean accept(ServiceStopRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return false;
    }

    /**
     * Intentionally does nothing, so an unhandled stop request passes silently.
     */
    public void onNotHandled() throws RequestException {
    }

    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    public String toString() {
        return STRING +
                serviceDescriptor +
                '}';
    }

    /**
     * XORs a one-character input with 0x43; inputs of other lengths come back unchanged.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    /**
     * XORs each character in place with the key for its index modulo 5, then interns the string.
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
                    key = 28;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 67;
                    break;
            }
            target[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }
}
