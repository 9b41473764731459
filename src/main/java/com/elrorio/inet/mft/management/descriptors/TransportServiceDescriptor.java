package com.elrorio.inet.mft.management.descriptors;

/**
 * Describes a transport service of a domain (FTP, SFTP, HTTP, WebDAV): the domain's listeners; a domain has its descriptors of this kind looked up by this type.
 */
public interface TransportServiceDescriptor extends ServiceDescriptor {
}
