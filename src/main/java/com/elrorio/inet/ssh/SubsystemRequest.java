package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * Opens a session and starts a subsystem on it, such as "sftp" (RFC 4254, section 6.5).
 */
public class SubsystemRequest implements ChannelRequest {

    private final SessionRequest sessionRequest;
    private final String subsystem;
    private final boolean wantReply;

    public SubsystemRequest(SessionRequest sessionRequest, String subsystem, boolean wantReply) {
        // Both are checked at construction, so a bad request fails here and not during execute.
        Assert.notNull(sessionRequest);
        Assert.notNull(subsystem);
        this.sessionRequest = sessionRequest;
        this.subsystem = subsystem;
        this.wantReply = wantReply;
    }

    public void execute(ConnectionClient connection) throws IOException {
        // The session has to be open before a subsystem can start on its channel. The cast throws
        // ClassCastException if the channel is not a SessionClient.
        sessionRequest.execute(connection);
        ((SessionClient) sessionRequest.getChannel()).startSubsystem(subsystem, wantReply);
    }

    public Channel getChannel() {
        return sessionRequest.getChannel();
    }

    public String getSubsystem() {
        return subsystem;
    }
}
