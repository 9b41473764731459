package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * Actions interface for {@link PhoneFactorView}.
 * 
 * @see PhoneFactorView
 * @see PhoneFactorController
 */
public interface PhoneFactorActions {

	/**
	 * Populates phone factor authentication view with values relevant to service
	 * being managed by given user control.
	 * 
	 * @param view phone factor authentication process.
	 * @param serviceDescriptor phone factor authentication service descriptor.
	 * @return {@code true} when panel was successfully initialized, otherwise - {@code false}.
	 */
    boolean populateView(PhoneFactorView view, ServiceDescriptor serviceDescriptor);

    /**
     * Fires when data is submitted.
     * 
     * @param view phone factor authentication process.
     * @param ctx event context.
     * @param servicePath service path.
     * @param oldServiceDescriptor service configuration data before submit.
     * @return service configuration data after submit.
     * @throws Exception if problem occurs.
     */
    ServiceDescriptor submitDescriptor(PhoneFactorView view, EventContext ctx, String servicePath,
            ServiceDescriptor oldServiceDescriptor) throws Exception;

    /**
     * Lets the user select the license directory.
     * 
     * @param view phone factor authentication process.
     */
    void browseLicenseDirectory(PhoneFactorView view);

}
