/*
 * Opens a session channel on a Connection and sends the channel requests that configure it and
 * start work on it. create is the only way to get an instance: it allocates a local channel
 * number, sends an open message and builds the channel parameters from the peer's confirmation.
 * Each request method then encodes its arguments into a byte buffer, as SSH strings or as terminal
 * window fields. It sends them as one SshMsgChannelRequest addressed to the peer's channel number,
 * with a request name taken from decodedStrings.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SessionClient extends Channel
{
    public static final String TYPE = decodeString(encodeChars(""));


    public static SessionClient create(long localWindow, long localMaxPacketSize,
        Connection connection) throws IOException, ConnectionException
    {
        Assert.notNull(connection);

        // The local number is allocated by the connection before the open message is built,
        // because the message carries it.
        long localNo = connection.getNextChannelId();
        SshMsgChannelOpen request = new SshMsgChannelOpen(
            TYPE, localNo, localWindow, localMaxPacketSize, new byte[0]);
        SshMsgChannelOpenConfirmation confirmation =
            connection.requestChannel(request);
        // Local window and packet size are the caller's values. The remote channel number, initial
        // window and maximum packet size come from the confirmation, so the two directions may use
        // different limits.
        Parameters parameters = new Parameters(TYPE, localNo, localWindow,
            localMaxPacketSize, confirmation.getSenderChannel(),
            confirmation.getInitialWindowSize(), confirmation.getMaxPacketSize());
        return new SessionClient(parameters, connection);
    }


    private SessionClient(Parameters parameters, Connection connection)
    {
        super(parameters, connection);
    }


    public void requestPty(String term, TerminalWindow window, byte[] terminalModes)
        throws ConnectionException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            // The payload order is the terminal name as a string, then the fields written by
            // TerminalWindow.writeTo, then the raw mode bytes as a string. wantReply is false, so
            // no reply is requested.
            SshString.writeValue(term.getBytes(decodedStrings[6]), baos);
            window.writeTo(baos);
            SshString.writeValue(terminalModes, baos);
            sendRequest(new SshMsgChannelRequest(
                getRemoteNo(), decodedStrings[7], false, baos.toByteArray()));
        }
        catch (IOException e)
        {
            // Any IOException from encoding or sending is wrapped, so callers see only
            // ConnectionException here. The other request methods throw IOException directly.
            throw new ConnectionException(e);
        }
    }

    public void requestX11Forwarding()
    {
        throw new UnsupportedOperationException();
    }

    public X11Client openX11Channel()
    {
        throw new UnsupportedOperationException();
    }

    public synchronized void sendEnvironmentVariable(String name, String value)
        throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Both name and value are encoded with the charset named by decodedStrings[3], not the one
        // at index 6 that the other methods use.
        SshString.writeValue(name.getBytes(decodedStrings[3]), baos);
        SshString.writeValue(value.getBytes(decodedStrings[3]), baos);
        sendRequest(new SshMsgChannelRequest(
            getRemoteNo(), decodedStrings[2], false, baos.toByteArray()));
    }

    public synchronized void startShell() throws IOException
    {
        // Carries no payload beyond the request name.
        sendRequest(new SshMsgChannelRequest(getRemoteNo(), decodedStrings[1], false));
    }

    public synchronized void execCommand(String command)
        throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The command is sent as a single SSH string in the charset named by decodedStrings[6].
        SshString.writeValue(command.getBytes(decodedStrings[6]), baos);
        sendRequest(new SshMsgChannelRequest(
            getRemoteNo(), decodedStrings[9], false, baos.toByteArray()));
    }

    public synchronized void startSubsystem(String subSystem, boolean wantReply)
        throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        SshString.writeValue(subSystem.getBytes(decodedStrings[6]), baos);
        // This is the only request here whose reply flag is set by the caller; every other method
        // passes false.
        sendRequest(new SshMsgChannelRequest(
            getRemoteNo(), decodedStrings[8], wantReply, baos.toByteArray()));
    }

    public synchronized void changeTerminalWindow(TerminalWindow window)
        throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Sends only the window fields, in the same layout that requestPty writes after the
        // terminal name.
        window.writeTo(baos);
        sendRequest(new SshMsgChannelRequest(
            getRemoteNo(), decodedStrings[0], false, baos.toByteArray()));
    }

    public synchronized void switchLocalFlowControl(boolean b)
        throws IOException
    {
        sendRequest(new SshMsgChannelRequest(
            getRemoteNo(), decodedStrings[4], false));
    }

    public synchronized void signal(String name) throws IOException
    {
        // Checked first, so a null name fails the assertion before any buffer or message is built.
        Assert.notNull(name);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        SshString.writeValue(name.getBytes(decodedStrings[6]), baos);
        sendRequest(new SshMsgChannelRequest(
            getRemoteNo(), decodedStrings[5], false, baos.toByteArray()));
    }


    private static final String[] decodedStrings = {
        decodeString(encodeChars("")),//0
        decodeString(encodeChars("")),//1
        decodeString(encodeChars("")),//2
        decodeString(encodeChars("")),//3
        decodeString(encodeChars("")),//4
        decodeString(encodeChars("")),//5
        decodeString(encodeChars("")),//6
        decodeString(encodeChars("")),//7
        decodeString(encodeChars("")),//8
        decodeString(encodeChars("")),//9
    };

    private static char[] encodeChars(String chars) {
        char[] charArray = chars.toCharArray();
        if (charArray.length == 1) {
            charArray[0] = (char) (charArray[0] ^ 0x47);
        }
        return charArray;
    }

    private static String decodeString(char[] chars)
    {
        for (int i = 0, l = chars.length; i < l; ++i)
        {
            char key;
            switch (i % 5)
            {
                case 0 : key = (char) 98; break;
                case 1 : key = (char) 73; break;
                case 2 : key = (char) 71; break;
                case 3 : key = (char) 99; break;
                default : key = (char) 71; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
