/*
 * Opens SCP connections over one shared SSH connection. Each connect call opens a new session with
 * the configured window and packet sizes, and runs the formatted command line on it. It then wraps
 * the session in a ChannelConnection together with the message codec. Constructor arguments are
 * checked up front, and dispose closes the shared connection.
 */
package com.elrorio.inet.scp.ssh;

import com.elrorio.inet.scp.ClientConnector;
import com.elrorio.inet.scp.CommandLine;
import com.elrorio.inet.scp.ScpConnection;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.util.Assert;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.ConnectorException;

/**
 * SSH client connections connector implementation for SCP protocol.
 */
public class SshClientConnector implements ClientConnector {

    private final ConnectionClient connection;
    private final int windowSize;
    private final int maxPacketSize;
    private final CommandLine.Formatter formatter;
    private final DataCodec<Message> codec;

    public SshClientConnector(ConnectionClient connection, int windowSize, int maxPacketSize, CommandLine.Formatter formatter, DataCodec<Message> codec) {
        Assert.notNull(connection);
        this.connection = connection;
        // windowSize and maxPacketSize must both exceed zero, and each check passes its own
        // strings entry to Assert.greater.
        Assert.greater(windowSize, 0L, strings[1]);
        this.windowSize = windowSize;
        Assert.greater(maxPacketSize, 0L, strings[0]);
        this.maxPacketSize = maxPacketSize;
        Assert.notNull(formatter);
        this.formatter = formatter;
        Assert.notNull(codec);
        this.codec = codec;
    }

    public ScpConnection connect(CommandLine cmdLine) throws ConnectorException {
        // Any failure while opening the session, running the command or wrapping the result is
        // rethrown as ConnectorException.
        try {
            // Each call gets its own session, so every returned ScpConnection has a separate
            // channel on the shared connection.
            SessionClient session = connection.openSession(windowSize, maxPacketSize);
            // The command text is produced by the configured formatter and sent before the session
            // is wrapped.
            session.execCommand(formatter.format(cmdLine));
            return new ScpConnection(new ChannelConnection(session), codec);
        } catch (Exception e) {
            throw new ConnectorException(e);
        }
    }

    public void dispose() {
        // Closes the connection shared by every session opened through this connector.
        connection.close();
    }

    /**
     * Two entries decoded once at class load, used only by the constructor checks.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    private static char[] toChars(final String content) {
        final int length = content.length();
        final char[] chars = content.toCharArray();
        if (1 == length) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with one of five keys selected by index mod 5, and the interned
     * string is returned.
     */
    private static String decode(final char[] keys) {
        final int length = keys.length;
        for (int index = 0; length > index; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 24;
                    break;
            }
            keys[index] ^= key;
        }
        return new String(keys).intern();
    }
}
