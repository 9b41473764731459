/*
 * Represents a channel that carries one TCP connection, built either by opening it from this side
 * or by accepting an open request from the peer. Both paths share one payload layout: the
 * connection endpoint as a host string and a uint32 port, then the same pair for the originator.
 * getOpenChannelData writes this layout for outgoing opens, and createForwarded reads it back in
 * the same order. Both endpoints are kept as fields for the getters.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TcpChannel extends Channel
{


    public static TcpChannel createDirect(long localWindowSize, long localMaxPacketSize,
        ConnectionParameters connectionParameters, ConnectionParameters originatorParameters,
        Connection connection) throws IOException, ConnectionException
    {
        Assert.notNull(connectionParameters);
        Assert.notNull(originatorParameters);
        Assert.notNull(connection);

        // Uses the channel type named by decodedStrings[1]; the peer's confirmation supplies the
        // remote side of the parameters.
        Parameters parameters = openChannel(decodedStrings[1], localWindowSize, localMaxPacketSize,
            connectionParameters, originatorParameters, connection);
        return new TcpChannel(parameters, connectionParameters, originatorParameters, connection);
    }

    public static TcpChannel createForwarded(long localWindowSize, long localMaxPacketSize,
        SshMsgChannelOpen request, Connection connection) throws IOException
    {
        Assert.notNull(request);
        Assert.notNull(connection);

        // No open message is sent here, because the peer has already asked to open the channel.
        // The remote channel number and initial window are taken from its request.
        long localNo = connection.getNextChannelId();
        Parameters parameters = new Parameters(decodedStrings[2], localNo,
            localWindowSize, localMaxPacketSize, request.getSenderChannel(),
            request.getInitialWindowSize(), request.getSenderChannel());

        // Reads the connection endpoint first and the originator second, mirroring
        // getOpenChannelData, and decodes hosts with the charset named by decodedStrings[0].
        ByteArrayInputStream bais = new ByteArrayInputStream(request.getData());
        ConnectionParameters connectionParameters =
            new ConnectionParameters(
                new String(SshString.readValue(bais), decodedStrings[0]),
                SshUint32.readIntFrom(bais));
        ConnectionParameters originatorParameters =
            new ConnectionParameters(
                new String(SshString.readValue(bais), decodedStrings[0]),
                SshUint32.readIntFrom(bais));

        return new TcpChannel(
            parameters, connectionParameters, originatorParameters, connection);
    }

    /**
     * Used by createDirect, and open to subclasses so another channel type can reuse the same
     * sequence: allocate a local number, then send the open with the endpoint payload. It then
     * combines the caller's local window and packet size with the remote channel number, window
     * and packet size from the confirmation.
     */
    protected static Parameters openChannel(String type,long localWindowSize, long localMaxPacketSize,
        ConnectionParameters connectionParameters, ConnectionParameters originatorParameters,
        Connection connection) throws IOException, ConnectionException
    {
        long localNo = connection.getNextChannelId();
        byte[] data = getOpenChannelData(connectionParameters, originatorParameters);
        SshMsgChannelOpen request = new SshMsgChannelOpen(type, localNo, localWindowSize,
            localMaxPacketSize, data);
        SshMsgChannelOpenConfirmation confirmation =
            connection.requestChannel(request);
        Parameters parameters = new Parameters(type, localNo,
            localWindowSize, localMaxPacketSize, confirmation.getSenderChannel(),
            confirmation.getInitialWindowSize(), confirmation.getMaxPacketSize());
        return parameters;
    }

    /**
     * Writes exactly four fields: connection host, connection port, originator host and originator
     * port. Hosts are encoded with the charset named by decodedStrings[0], and any change here
     * must be matched in createForwarded.
     */
    protected static byte[] getOpenChannelData(ConnectionParameters connectionParameters,
        ConnectionParameters originatorParameters) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        SshString.writeValue(connectionParameters.getHost().getBytes(decodedStrings[0]), baos);
        SshUint32.writeIntTo(connectionParameters.getPort(), baos);

        SshString.writeValue(originatorParameters.getHost().getBytes(decodedStrings[0]), baos);
        SshUint32.writeIntTo(originatorParameters.getPort(), baos);

        return baos.toByteArray();
    }



    private final ConnectionParameters connectionParameters;
    private final ConnectionParameters originatorParameters;


    /**
     * Protected so that subclasses which open through openChannel can pass their own parameters.
     * The endpoints are stored as given.
     */
    protected TcpChannel(Parameters parameters,
        ConnectionParameters connectionParameters,
        ConnectionParameters originatorParameters, Connection connection)
    {
        super(parameters, connection);

        this.connectionParameters = connectionParameters;
        this.originatorParameters = originatorParameters;
    }


    public String getConnectionHost()
    {
        return connectionParameters.getHost();
    }

    public int getConnectionPort()
    {
        return connectionParameters.getPort();
    }

    public String getOriginatorHost()
    {
        return originatorParameters.getHost();
    }

    public int getOriginatorPort()
    {
        return originatorParameters.getPort();
    }


    private static final String[] decodedStrings = {
        decodeString(encodeChars("")),//0
        decodeString(encodeChars("")),//1
        decodeString(encodeChars("")),//2
    };

    private static char[] encodeChars(String chars) {
        char[] charArray = chars.toCharArray();
        if (charArray.length == 1) {
            charArray[0] = (char) (charArray[0] ^ 0x3f);
        }
        return charArray;
    }

    /**
     * Transforms each character by XOR with a key chosen by its index modulo 5, then interns the
     * result; encodeChars applies its own XOR only to one-character inputs.
     */
    private static String decodeString(char[] chars)
    {
        for (int i = 0, l = chars.length; i < l; ++i)
        {
            char key;
            switch (i % 5)
            {
                case 0 : key = (char) 32; break;
                case 1 : key = (char) 104; break;
                case 2 : key = (char) 108; break;
                case 3 : key = (char) 94; break;
                default : key = (char) 63; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }



}
