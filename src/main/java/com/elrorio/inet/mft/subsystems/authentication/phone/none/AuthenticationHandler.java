/*
 * Strategy for the none option. It accepts only a null descriptor. Authenticating runs a
 * DeleteService task for the account through ServiceTask under the caller's progress view and
 * returns null as the resulting descriptor.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.management.DeleteService;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

import java.util.concurrent.ExecutionException;

/**
 * Handles none phone authentication.
 */
public class AuthenticationHandler implements AuthenticationStrategy {

    @Override
    public boolean accepts(ProgressSource source, ServiceDescriptor serviceDescriptor) {
        // Only a null descriptor is accepted, so when a descriptor already exists,
        // PhoneAuthenticationPanel.init reports false.
        return serviceDescriptor == null;
    }

    @Override
    public ServiceDescriptor authenticate(ProgressSource parent, EventContext context, String account, ServiceDescriptor serviceDescriptor) throws Exception {
        try {
            DeleteService task = new DeleteService(context, account, serviceDescriptor);
            ServiceTask.runWithView(task, parent.getProgressView());
            // Reached only after the task finished without throwing.
            return null;
        } catch (ExecutionException e) {
            // The failure is announced with an ErrorEvent before being rethrown, so the panel's
            // submit still receives the exception and wraps it.
            ErrorEvent event = new ErrorEvent(context, e, true);
            event.fire();
            throw e;
        }
    }

}
