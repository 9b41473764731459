package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.Channel;

import java.io.IOException;

/**
 * Opens and prepares the channel a client connection works through.
 */
public interface ChannelRequest {

    /**
     * Opens the channel over the connection.
     */
    void execute(ConnectionClient connection) throws IOException;

    /**
     * Returns the channel opened by {@link #execute(ConnectionClient)}.
     */
    Channel getChannel();
}
