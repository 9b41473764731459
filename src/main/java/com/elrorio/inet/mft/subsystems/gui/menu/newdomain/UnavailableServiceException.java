/*
 * A checked exception that records a service whose class is missing from the server's allowed
 * descriptors. NewDomainAction reads it through getDescriptor for the notice it shows. The token
 * argument is ignored, and the package-private constructor keeps creation within this package.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.newdomain;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

class UnavailableServiceException extends Exception {

	private final ServiceDescriptor descriptor;

	private UnavailableServiceException(ServiceDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	UnavailableServiceException(ServiceDescriptor descriptor, DomainAccessToken token) {
		this(descriptor);
	}

}
