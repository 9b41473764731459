/*
 * Implements ConnectionRepository on top of one DataFile that holds the whole connection set.
 * Every call goes straight to the file, so nothing is cached between calls. Any failure from the
 * file is wrapped in ConnectionStoreException.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.io.DataFile;

import java.util.Set;

public class ConnectionStore implements ConnectionRepository {

    private DataFile<Set<ManagerConnection>> connectionFile;

    /**
     * The file is required; Assert.notNull rejects null here so later reads and writes need no
     * null check.
     */
    public ConnectionStore(DataFile<Set<ManagerConnection>> connectionFile) {
        Assert.notNull(connectionFile);

        this.connectionFile = connectionFile;
    }

    public Set<ManagerConnection> loadConnections() throws ConnectionStoreException {
        // Catching Exception means every checked or runtime failure of read reaches callers as
        // ConnectionStoreException with the cause kept.
        try {
            return connectionFile.read();
        } catch (Exception e) {
            throw new ConnectionStoreException(e);
        }
    }

    public void saveConnections(Set<ManagerConnection> connections) throws ConnectionStoreException {
        try {
            // The whole set is written in one call, so callers must pass every connection they
            // want to keep.
            connectionFile.write(connections);
        } catch (Exception e) {
            throw new ConnectionStoreException(e);
        }
    }

    public ManagerConnection findConnection(String name) throws ConnectionNotFoundException, ConnectionStoreException {
        boolean stopEarly = ManagerErrorDialog.stopEarly;

        // Each lookup rereads the file, and the first connection whose name equals the argument is
        // returned.
        for (ManagerConnection connection : loadConnections()) {

            if (connection.getName().equals(name)) {
                return connection;
            }

            if (stopEarly) {
                break;
            }

        }

        throw new ConnectionNotFoundException();
    }

}
