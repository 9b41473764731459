package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.resources.ResourceDescriptor;

/**
 * One row of the resource table: the values that a kind of resource shows in its columns.
 */
public interface ResourceDescriptorInfo {
    String getName();

    String getHost();

    String getPortText();

    String getConnectionType();

    String getUsername();

    String getModeText();

    ResourceDescriptor getDescriptor();
}
