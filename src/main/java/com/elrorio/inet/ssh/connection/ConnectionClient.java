package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.inet.ssh.connection.channels.TcpChannel;
import com.elrorio.inet.ssh.transport.ProtocolVersion;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;

public class ConnectionClient extends Connection {

    protected final PortHandler handler;

    public ConnectionClient(Transport transport, ConnectionConfiguration configuration) {
        super(transport, configuration);
        handler = new PortHandler();
        dispatcher = new Dispatcher();
        addChannelHandler(lookupStrings[0], handler);
        start();
    }

    /**
     * This method is used to obtain session channel.
     *
     * @param timeout waiting for channel confirmation timeout in milliseconds.
     * @param windowSize window size (in bytes) that client will use
     * @return session channel.
     * @throws java.io.IOException  When IOException occurs
     * @throws ConnectionException When Connection is closed
     */
    public SessionClient openSession(long timeout, int windowSize)
            throws IOException, ConnectionException {
        return SessionClient.create(timeout, windowSize, this);
    }

    /**
     * This method is used to request forwarding of a port on the server side.
     *
     * @param address Internet address to use for port forwarding
     * @param port the port number on a remote host
     * @return remote port forwarded from the server side.
     * @throws java.io.IOException  When IOException occurs
     * @throws ConnectionException When Connection is closed
     */
    public RemotePort openRemotePort(InetAddress address, final int port)
            throws IOException, ConnectionException {
        Assert.notNull(address);
        Assert.greater(port, 0L, this.lookupStrings[1] + port);
        return handler.getPortFor(address, port, this);
    }

    /**
     * This method is used to create a direct TCP channel to the given server.
     *
     * @param localPort local port
     * @param remotePort remote port
     * @param serverParams parameters of the server: where we connect to.
     * @param clientParams parameters of the client: this client parameters
     * @return channel that could be used for sending/receiving data.
     * @throws java.io.IOException IOException when some socket exception occurs
     * @throws com.elrorio.inet.ssh.connection.ConnectionException When Connection is closed
     */
    public Channel openRemoteConnection(int localPort,
                                                               int remotePort,
                                                               ConnectionParameters serverParams,
                                                               ConnectionParameters clientParams
    ) throws IOException, ConnectionException {
        Assert.notNull(serverParams);
        return TcpChannel.createDirect(localPort, remotePort, serverParams, clientParams, this);
    }

    /**
     * Helper method to create a direct TCP channel to the given server, assuming that client host address
     * is local host and port number is 0.
     *
     * @param localPort local port
     * @param remotePort remote port
     * @param connectionParams server parameters connection parameters: where we connect to.
     * @return channel that could be used for sending/receiving data.
     * @throws java.io.IOException IOException when some socket exception occurs
     * @throws com.elrorio.inet.ssh.connection.ConnectionException When Connection is closed
     */
    public Channel openRemoteConnection(int localPort,
                                                               int remotePort,
                                                               ConnectionParameters connectionParams
    ) throws IOException, ConnectionException {
        String hostAddress = InetAddress.getLocalHost().getHostAddress();
        return openRemoteConnection(
                localPort,
                remotePort,
                connectionParams,
                new ConnectionParameters(hostAddress,
                        0));
    }

    /**
     * Returns remote side protocol version information.
     *
     * @return remote side protocol version information.
     */
    public ProtocolVersion getServerVersion() {
        return transport.getServerVersion();
    }

    private static final String[] lookupStrings = new String[] {
           decodeString(decodeChars("")),
           decodeString(decodeChars(""))
    };

    // Reverses the XOR masking of an encoded string using a 5-byte repeating key.
    private static String decodeString(char[] value) {
        int length = value.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                    value[i] ^= 0x58;
                    break;
                case 1:
                    value[i] ^= 0x48;
                    break;
                case 2:
                    value[i] ^= 0x20;
                    break;
                case 3:
                    value[i] ^= 0x58;
                    break;
                default:
                    value[i] ^= 0x68;
            }
        }
        return new String(value).intern();
    }

    // Converts the encoded string to chars; single-char strings get an extra mask.
    private static char[] decodeChars(String value) {
        char[] result = value.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x68;
        }
        return result;
    }
}
