/*
 * Contract for components that can recognise a ServiceDescriptor, return the current one,
 * preselect one, apply pending changes and, through Verifiable, report correctness.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.tools.Verifiable;

public interface ServiceSelector extends Verifiable {
    boolean matches(ServiceDescriptor descriptor);

    ServiceDescriptor getService();

    void selectService(ServiceDescriptor descriptor);

    void applyChanges();
}
