/*
 * Request exception that also holds the ServiceDescriptor involved. The descriptor is checked
 * non-null after the superclass receives the request, and it stays fixed from then on.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Request;

public class ServiceDescriptorRequestException extends Request.RequestException {

    private final ServiceDescriptor descriptor;

    public ServiceDescriptorRequestException(Request request, ServiceDescriptor descriptor) {
        super(request);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }
}
