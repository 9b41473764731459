package com.elrorio.inet.mft.management.descriptors;

/**
 * Describes the service that keeps a domain's audit log; a domain has its descriptors of this kind looked up by this type.
 */
public interface LogServiceDescriptor extends ServiceDescriptor {
}
