/*
 * Contract for loading, saving and looking up manager connections by name, with storage failures
 * reported as ConnectionStoreException.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;

import java.util.Set;

public interface ConnectionRepository {

    Set<ManagerConnection> loadConnections() throws ConnectionStoreException;

    void saveConnections(Set<ManagerConnection> connections) throws ConnectionStoreException;

    /**
     * Yields the connection with the given name, or raises ConnectionNotFoundException when none
     * matches.
     */
    ManagerConnection findConnection(String name) throws ConnectionNotFoundException, ConnectionStoreException;

}
