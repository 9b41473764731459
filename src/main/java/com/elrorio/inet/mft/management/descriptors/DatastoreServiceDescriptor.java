package com.elrorio.inet.mft.management.descriptors;

/**
 * Describes the store that keeps a domain's accounts and groups; a domain has its descriptors of this kind looked up by this type.
 */
public interface DatastoreServiceDescriptor extends ServiceDescriptor {
}
