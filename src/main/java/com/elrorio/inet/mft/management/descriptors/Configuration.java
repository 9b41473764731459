package com.elrorio.inet.mft.management.descriptors;

/**
 * The settings of a domain's service, kept in its domain descriptor and handed to the service that runs it.
 */
public interface Configuration {
}
