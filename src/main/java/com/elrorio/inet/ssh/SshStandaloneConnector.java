/*
 * Opens SSH connections on demand from a fixed configuration, connection parameters, user and
 * channel request. openConnection asks the configuration for a connection client, runs the channel
 * request against that client, copies the incoming window limits from the parameters onto the
 * resulting channel, and wraps client and channel in an SshConnection. Parameters and user are
 * copied on the way in and on the way out, so callers cannot change the stored values through
 * references they hold. The configuration and channel request are kept as given.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;

import java.io.IOException;

public class SshStandaloneConnector implements Connector {

    private SshConfiguration configuration;
    private ConnectionParameters connectionParameters;
    private User user;
    private ChannelRequest channelRequest;

    public SshStandaloneConnector(SshConfiguration configuration, ConnectionParameters connectionParameters,
            User user, ChannelRequest channelRequest) {
        setConfiguration(configuration);
        setConnectionParameters(connectionParameters);
        setUser(user);

        this.channelRequest = channelRequest;
    }

    public SshConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(SshConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public ConnectionParameters getConnectionParameters() {
        // Returns a fresh copy on each call, so edits to the result do not reach the connector.
        return new ConnectionParameters(connectionParameters);
    }

    public void setConnectionParameters(ConnectionParameters connectionParameters) {
        Assert.notNull(connectionParameters);
        this.connectionParameters = new ConnectionParameters(connectionParameters);
    }

    public User getUser() {
        return new User(user);
    }

    public void setUser(User user) {
        Assert.notNull(user);
        this.user = new User(user);
    }

    public ChannelRequest getChannelRequest() {
        return channelRequest;
    }

    public void setChannelRequest(ChannelRequest channelRequest) {
        Assert.notNull(channelRequest);
        this.channelRequest = channelRequest;
    }

    public String getAddress() {
        return connectionParameters.getHost();
    }

    public int getPort() {
        return connectionParameters.getPort();
    }

    public long getTimeout() {
        return connectionParameters.getConnectionTimeout();
    }

    /**
     * Changes the stored parameters, so connections opened afterwards use the new timeout;
     * getTimeout reads the same field back.
     */
    public void setTimeout(long timeout) throws IOException {
        connectionParameters.setConnectionTimeout((int) timeout);
    }

    public boolean isClosed() {
        return false;
    }

    public Connection openConnection() throws IOException {
        ConnectionClient connection = configuration.createConnectionClient(connectionParameters, user);
        // The request is executed first because the channel it opens is only read back afterwards
        // through getChannel.
        channelRequest.execute(connection);

        Channel channel = channelRequest.getChannel();
        // Window limits are read from a copy of the parameters, and both are set on the channel
        // before it is wrapped in the SshConnection.
        channel.getIncomingWindow().setMinWindowSize(getConnectionParameters().getMinIncomingWindowSize());
        channel.getIncomingWindow().setMaxWindowSize(getConnectionParameters().getMaxIncomingWindowSize());
        return new SshConnection(connection, channel, true);
    }

    public void close() {
    }

}
