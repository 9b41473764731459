package com.elrorio.inet.mft.management.client.common;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

import java.util.Collection;

/**
 * The domains a management window shows, one view each.
 */
public interface DomainRegistry {

    void addDomain(DomainDescriptor descriptor);

    /**
     * Whether a domain with this name has already been added.
     */
    boolean containsDomain(String name);

    Collection<ManagerView> getViews();
}
