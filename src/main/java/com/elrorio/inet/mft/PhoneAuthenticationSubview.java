/*
 * Contract for a named subview in phone authentication: init takes a ServiceDescriptor and answers
 * with a boolean, and submit takes an event context, a name and a descriptor and returns a
 * descriptor.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

public interface PhoneAuthenticationSubview {

    String getName();

    boolean init(ServiceDescriptor descriptor);

    ServiceDescriptor submit(EventContext context, String name, ServiceDescriptor descriptor) throws SubviewException;

    /**
     * The only checked failure submit declares; its four constructors pass message and cause
     * straight to Exception.
     */
    class SubviewException extends Exception {

        public SubviewException() {}

        public SubviewException(String message) {
            super(message);
        }

        public SubviewException(String message, Throwable cause) {
            super(message, cause);
        }

        public SubviewException(Throwable cause) {
            super(cause);
        }

    }

}
