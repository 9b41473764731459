/*
 * A Channel subclass whose constructor gets its parameters from the static open method and then
 * registers itself with its connection.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.util.ConnectionParameters;

public class X11Client extends Channel
{


    protected static Parameters open(long localNo, long localWindowSize, long localMaxPacketSize,
        ConnectionParameters connectionParameters, Connection connection)
    {
        return null;
    }


    public X11Client(long localNo, long localWindowSize, long localMaxPacketSize,
        ConnectionParameters connectionParameters, Connection connection)
    {
        super(open(localNo, localWindowSize, localMaxPacketSize,
            connectionParameters, connection), connection);
        // Runs after super, so the channel is added to the connection only once the Channel
        // constructor has completed.
        this.connection.addChannel(this);
    }

}
