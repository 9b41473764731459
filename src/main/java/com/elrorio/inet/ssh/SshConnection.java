package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One channel of an SSH connection seen as a plain connection: its streams are the channel's; closing closes the
 * channel, and the SSH connection too when it was opened for this channel alone.
 */
public class SshConnection implements Connection {

    private final ConnectionClient connection;
    private final Channel channel;
    private final boolean closeConnection;

    public SshConnection(ConnectionClient connection, Channel channel, boolean closeConnection) {
        Assert.notNull(connection);
        Assert.notNull(channel);
        this.connection = connection;
        this.channel = channel;
        this.closeConnection = closeConnection;
    }

    public ConnectionClient getConnection() {
        return connection;
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * Address and port values come from the transport's socket, so every channel on one SSH
     * connection reports the same ones.
     */
    private Socket socket() {
        return connection.getTransport().getSocket();
    }

    public String getRemoteAddress() {
        return socket().getInetAddress().getHostAddress();
    }

    public int getRemotePort() {
        return socket().getPort();
    }

    public String getLocalAddress() {
        return socket().getLocalAddress().getHostAddress();
    }

    public int getLocalPort() {
        return socket().getLocalPort();
    }

    public long getTimeout() {
        return channel.getReadTimeout();
    }

    public void setTimeout(long timeout) {
        // The channel takes an int, so a long past the int range does not keep its value through
        // the cast.
        channel.setReadTimeout((int) timeout);
    }

    public InputStream getInputStream() {
        return channel.getInputStream();
    }

    public OutputStream getOutputStream() {
        return channel.getOutputStream();
    }

    /**
     * The channel is closed first; the SSH connection is closed only when this channel was given
     * sole use of it.
     */
    public void close() {
        channel.close();
        if (closeConnection) {
            connection.close();
        }
    }

    /**
     * Reports only the channel's state; the SSH connection may still be open.
     */
    public boolean isClosed() {
        return channel.isClosed();
    }
}
