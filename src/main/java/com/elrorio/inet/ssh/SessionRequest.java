package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;

import java.io.IOException;

/**
 * Opens a "session" channel (RFC 4254, section 6.1) with a window and packet size.
 */
public abstract class SessionRequest extends AbstractChannelRequest {

    /**
     * Null until execute opens a session; a failed attempt leaves it as it was.
     */
    protected SessionClient session;

    protected SessionRequest(long windowSize, int packetSize) {
        super(windowSize, packetSize);
    }

    protected SessionRequest() {
    }

    /**
     * getChannel and getSession return the same object.
     */
    public Channel getChannel() {
        return session;
    }

    public SessionClient getSession() {
        return session;
    }
}
