/*
 * Contract for opening an ScpConnection that runs a CommandLine, plus a dispose call.
 */
package com.elrorio.inet.scp;

import com.elrorio.util.net.ConnectorException;

public interface ClientConnector {
    ScpConnection connect(CommandLine commandLine) 
        throws ConnectorException;

    void dispose(); 
}
