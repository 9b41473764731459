/*
 * Describes a resolved transport returned through a TransportEvent: its name, host, path, URL and
 * descriptor, plus two boolean checks whose rules are left to implementations.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

public interface TransportInfo {

    String getName();

    String getHost2();

    String getPath();

    String getUrl();

    ServiceDescriptor getDescriptor();

    boolean isAllowed(String directory);

    boolean isValid(String user, int port);
}
