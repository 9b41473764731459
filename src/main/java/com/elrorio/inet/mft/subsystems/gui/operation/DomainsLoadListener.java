/*
 * Callback pair through which DomainsLoadTask reports the domain descriptors or a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

public interface DomainsLoadListener {
	void onCompleted(DomainsLoadTask domains, DomainDescriptor[] domainDescriptors);
	void onCancelled(DomainsLoadTask domains);
}
