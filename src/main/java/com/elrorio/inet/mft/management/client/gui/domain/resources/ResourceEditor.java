package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * A form that edits one kind of resource: it tells whether it takes a descriptor, loads one into its fields and
 * builds one from them.
 */
public interface ResourceEditor extends Verifiable {
    boolean accepts(ResourceDescriptor descriptor);

    ResourceDescriptor getDescriptor();

    void setDescriptor(ResourceDescriptor descriptor);
}
