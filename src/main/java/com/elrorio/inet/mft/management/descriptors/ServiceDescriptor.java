package com.elrorio.inet.mft.management.descriptors;

/**
 * Describes one service of a domain; the domain's services are created from its descriptors.
 */
public interface ServiceDescriptor {
}
