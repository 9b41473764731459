package com.elrorio.inet.mft.management.descriptors;

/**
 * Describes the service that authenticates a domain's accounts; a domain has its descriptors of this kind looked up by this type.
 */
public interface AuthenticationServiceDescriptor extends ServiceDescriptor {
}
