package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Request carrying a name and a {@link com.elrorio.inet.mft.management.descriptors.ServiceDescriptor}.
 *
 */
public class ServiceRequest3 implements Request<ServiceRequestHandler> {

    private final String name;
    private final ServiceDescriptor serviceDescriptor;
    private static final String[] encodedPrefixes = {
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public ServiceRequest3(String name, ServiceDescriptor serviceDescriptor) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;
    }

    public boolean accept(ServiceRequestHandler serviceRequestHandler, EventContext eventContext) throws RequestException {
        return serviceRequestHandler.handleStop(this, eventContext);
    }

    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    public String toString() {
        return encodedPrefixes[1] + name + '\'' + encodedPrefixes[0] + serviceDescriptor
                + '}';
    }

    private static char[] xorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'p');
        }
        return chars;
    }

    private static String xorDecode(char[] encoded) {
        int i = 0;

        for(int size = encoded.length; i < size; ++i) {
            char key;
            switch(i % 5) {
                case 0:
                    key = '\u0018';
                    break;
                case 1:
                    key = 'E';
                    break;
                case 2:
                    key = 'd';
                    break;
                case 3:
                    key = '\u0006';
                    break;
                default:
                    key = 'p';
            }

            encoded[i] = (char) (encoded[i] ^ key);
        }

        return (new String(encoded)).intern();
    }
}
