/*
 * A checked exception that records which ServiceDescriptor failed its permission check.
 * NewDomainAction reads it through getDescriptor to tell the user. The token argument is ignored,
 * and the package-private constructor keeps creation within this package.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.newdomain;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

class ForbiddenServiceException extends Exception {

	private final ServiceDescriptor descriptor;

	private ForbiddenServiceException(ServiceDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	ForbiddenServiceException(ServiceDescriptor descriptor, DomainAccessToken token) {
		this(descriptor);
	}

}
