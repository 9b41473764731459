/*
 * Holds the settings for SFTP sessions and builds connected clients from them. A table maps
 * protocol version numbers to client classes. createClient opens an SSH connection that carries a
 * subsystem request, then picks a client class: either the fixed target version, or version 3
 * first and, if the server reports a different version, a fresh connection with the server's
 * version. Each client is built through SftpClient.create with this object, takes its logger from
 * createLogger, and gets serverCharset once construction is done. The nested SftpLogger logs
 * client start, close, packets and errors.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.file.JavaFileSystem;
import com.elrorio.inet.sftp.fsecure.FsecureClient;
import com.elrorio.inet.sftp.v2.SftpClient2;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v4.SftpClient4;
import com.elrorio.inet.ssh.AdaptiveSessionRequest;
import com.elrorio.inet.ssh.SessionRequest;
import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.SshStandaloneConnector;
import com.elrorio.inet.ssh.StraightSessionRequest;
import com.elrorio.inet.ssh.SubsystemRequest;
import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Configuration parameters holder class.
 *
 */
public class SftpConfiguration {
    /**
     * Default window size passed to the session request in createClient. setWindowSize takes an
     * int and widens it to this long field.
     */
    private static final long DEFAULT_WINDOW_SIZE = 65312;
    private static final int DEFAULT_PACKET_SIZE = 32368;
    /**
     * Sentinel for targetClientVersion meaning no fixed version, so createClient negotiates with
     * the server instead.
     */
    public static final int USE_SERVER_VERSION = -1;
    /**
     * Version tried first when no target is set. With the default table it selects SftpClient3.
     */
    private static final SshUint32 DEFAULT_CLIENT_VERSION = new SshUint32(3L);

    private SshConfiguration sshConfiguration = null;
    private Logger.Level loggerLevel = Logger.Level.OFF;
    private PrintStream loggerStream = System.out;
    private String workingDirectory = "";
    private JFileSystem fileSystem = JavaFileSystem.getInstance();
    /**
     * Copied on both get and set, so callers never hold this map. The copy is shallow, so the
     * values themselves are shared.
     */
    private Map extensions = new HashMap();
    private long windowSize = DEFAULT_WINDOW_SIZE;
    private int packetSize = DEFAULT_PACKET_SIZE;
    /**
     * Keys are SshUint32 objects, and every lookup builds a new SshUint32. Lookups therefore work
     * only if SshUint32 compares by value in equals and hashCode.
     */
    private final Map clientVersions = Collections.synchronizedMap(new HashMap());
    private int targetClientVersion = USE_SERVER_VERSION;
    private boolean useAdaptiveConnection = false;
    private String serverCharset = SftpConfiguration.strings[0];
    private boolean startSubsystemReplyNeeded = false;
    private static final String[] strings = {deobfuscate(prepareChars("")), deobfuscate(prepareChars("")),
            deobfuscate(prepareChars(""))};

    /**
     * Registers versions 0 to 4, with 0 mapped to FsecureClient. A later addClientVersion with the
     * same number replaces the class.
     */
    public SftpConfiguration(SshConfiguration sshConfiguration) {
        this.sshConfiguration = sshConfiguration;
        addClientVersion(0, FsecureClient.class);
        addClientVersion(SftpClient.VERSION, SftpClient.class);
        addClientVersion(2, SftpClient2.class);
        addClientVersion(3, SftpClient3.class);
        addClientVersion(4, SftpClient4.class);
    }

    /**
     * Same table as the other constructor, but with a fresh default SshConfiguration.
     */
    public SftpConfiguration() {
        this.sshConfiguration = new SshConfiguration();
        addClientVersion(0, FsecureClient.class);
        addClientVersion(SftpClient.VERSION, SftpClient.class);
        addClientVersion(2, SftpClient2.class);
        addClientVersion(3, SftpClient3.class);
        addClientVersion(4, SftpClient4.class);
    }

    public Logger.Level getLoggerLevel() {
        return loggerLevel;
    }

    /**
     * Also sets the same logger level in SshConfiguration.
     */
    public void setLoggerLevel(Logger.Level level) {
        // The SSH configuration is updated first, so if it is null the call throws before the
        // local level changes.
        sshConfiguration.setLoggerLevel(level);
        loggerLevel = level;
    }

    public PrintStream getLoggerStream() {
        return loggerStream;
    }

    /**
     * Also sets the same logger stream in SshConfiguration.
     */
    public void setLoggerStream(PrintStream printStream) {
        sshConfiguration.setLoggerStream(printStream);
        loggerStream = printStream;
    }

    /**
     * Each call builds a new logger from the current level and stream. Loggers already handed to
     * clients keep the old values after setLoggerLevel or setLoggerStream.
     */
    public SftpLogger createLogger() {
        return new SftpLogger(loggerLevel, loggerStream);
    }

    public SshConfiguration getSshConfiguration() {
        return sshConfiguration;
    }

    public void setSshConfig(SshConfiguration sshConfiguration) {
        Assert.notNull(sshConfiguration);
        this.sshConfiguration = sshConfiguration;
    }

    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDir(String workingDirectory) {
        Assert.notNull(workingDirectory);
        this.workingDirectory = workingDirectory;
    }

    public JFileSystem getFileSystem() {
        return fileSystem;
    }

    public void setFileSystem(JFileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    public Map getExtensions() {
        return new HashMap(extensions);
    }

    public void setExtensions(Map extensions) {
        Assert.notNull(extensions);
        this.extensions = new HashMap(extensions);
    }

    public long getWindowSize() {
        return windowSize;
    }

    /**
     * The int argument is widened to long; negative values are stored as given.
     */
    public void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    /**
     * Map put, so this replaces any class already registered for the version.
     */
    public void addClientVersion(int version, Class clientClass) {
        Assert.notNull(clientClass);
        clientVersions.put(new SshUint32(version), clientClass);
    }

    public void removeClientVersion(int version) {
        clientVersions.remove(new SshUint32(version));
    }

    public boolean containsClientVersion(int version) {
        return clientVersions.containsKey(new SshUint32(version));
    }

    public boolean getUseAdaptiveConnection() {
        return useAdaptiveConnection;
    }

    public void setUseAdaptiveConnection(boolean useAdaptiveConnection) {
        this.useAdaptiveConnection = useAdaptiveConnection;
    }

    public String getServerCharset() {
        return serverCharset;
    }

    public void setServerCharset(String serverCharset) {
        Assert.isValidString(serverCharset);
        this.serverCharset = serverCharset;
    }

    public boolean isStartSubsystemReplyNeeded() {
        return startSubsystemReplyNeeded;
    }

    public void setStartSubsystemReplyNeeded(boolean startSubsystemReplyNeeded) {
        this.startSubsystemReplyNeeded = startSubsystemReplyNeeded;
    }

    /**
     * Creates a client; synchronized so that only one client is created at a time.
     */
    public synchronized SftpClient createClient(ConnectionParameters connParams, User user)
            throws SftpException {

        Connection connection = null;
        // Adaptive and straight session requests get the same window and packet sizes; only the
        // request type differs.
        SessionRequest sessionRequest = useAdaptiveConnection ?
                (SessionRequest) new AdaptiveSessionRequest(windowSize, packetSize) :
                new StraightSessionRequest(windowSize, packetSize);
        // The connector is built once so the version-mismatch path can reopen a connection with
        // identical parameters.
        Connector connector = new SshStandaloneConnector(sshConfiguration,
                connParams,
                user,
                new SubsystemRequest(sessionRequest, strings[1], startSubsystemReplyNeeded));

        try {
            connection = connector.openConnection();
            // With a fixed target there is no retry. A BadVersionException from this call falls to
            // the generic catch below and is rewrapped as a plain SftpException.
            if (targetClientVersion != USE_SERVER_VERSION) {
                return openClient(targetClientVersion, connection);
            }

            // try version 3 first; on a version mismatch reconnect with the version reported by the server
            try {
                // For example, if the server answers version 4, BadVersionException carries 4, the
                // connection is reopened and openClient(4) builds SftpClient4. If the reported
                // version is not registered, the lookup yields null and create fails with an
                // SftpException.
                return openClient(DEFAULT_CLIENT_VERSION.intValue(), connection);
            } catch (BadVersionException e) {
                // The mismatched session is dropped before a second connection is opened, since
                // the client needs a new subsystem exchange.
                connection.close();
                connection = connector.openConnection();
                return openClient(e.getServerVersion(), connection);
            }
        } catch (AuthenticationException e) {
            // The connection is null when openConnection itself threw, so the close is guarded.
            if (connection != null) {
                connection.close();
            }
            throw new SftpAuthenticationException(connParams.getHost(), user.getName());
        } catch (Exception e) {
            if (connection != null) {
                connection.close();
            }

            // Unwraps an SftpException to its inner exception so the new SftpException wraps the
            // root cause instead of nesting wrappers.
            Exception exception = e instanceof SftpException ? ((SftpException) e).getException() : e;
            throw new SftpException(e.getMessage(), exception);
        }
    }

    /**
     * The charset is applied only after the constructor returns. The protocol init exchange inside
     * the constructor therefore runs with the client's own default charset, not serverCharset.
     */
    private SftpClient openClient(int version, Connection connection)
            throws SftpException {
        SftpClient client = SftpClient.create((Class) clientVersions.get(new SshUint32(version)),
                connection,
                this);
        client.setCharset(serverCharset);
        return client;
    }

    public int getTargetClientVersion() {
        return targetClientVersion;
    }

    public void setTargetClientVersion(int targetClientVersion) {
        // Only concrete versions are checked against the table. A later removeClientVersion is not
        // rechecked here, so createClient can still look up a removed version.
        if (targetClientVersion != USE_SERVER_VERSION) {
            Assert.isTrue(containsClientVersion(targetClientVersion),
                    strings[2] + targetClientVersion);
        }
        this.targetClientVersion = targetClientVersion;
    }

    /**
     * Logger for the SFTP client's life cycle. Packet messages are written at INFO level.
     */
    public static class SftpLogger
            extends Logger {

        private static final String[] strings = {deobfuscate(prepareChars("")),
                deobfuscate(prepareChars("")),
                deobfuscate(prepareChars("")), deobfuscate(prepareChars("")),
                deobfuscate(prepareChars(""))};

        public SftpLogger(Level level, PrintStream output) {
            super(level, output);
        }

        public SftpLogger(PrintStream output) {
            super(output);
        }

        public void started() {
            info(strings[2]);
        }

        public void closed() {
            info(strings[1]);
        }

        public void packetSent(SftpPacket packet) {
            // Returns early when the level orders after INFO, so the message is never concatenated
            // and the packet's toString is not called.
            if (getLevel().compareTo(Level.INFO) > 0) {
                return;
            }
            info(strings[4] + packet);
        }

        public void packetReceived(SftpPacket packet) {
            if (getLevel().compareTo(Logger.Level.INFO) > 0) {
                return;
            }
            info(strings[0] + packet);
        }

        /**
         * Routes the one-argument form to the two-argument error with a fixed message from this
         * class's table.
         */
        @Override
        public void error(Throwable exception) {
            error(strings[3], exception);
        }

        /**
         * Copies the string into a char array. A one-char input has that char XORed with a fixed
         * value first.
         */
        private static char[] prepareChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x2f;
            }
            return chars;
        }

        /**
         * XORs each char in place with one of five keys chosen by index mod 5, then returns the
         * interned string.
         */
        private static String deobfuscate(char[] obfuscated) {
            for (int index = 0; index < obfuscated.length; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 75;
                        break;
                    case 1:
                        key = 7;
                        break;
                    case 2:
                        key = 120;
                        break;
                    case 3:
                        key = 50;
                        break;
                    default:
                        key = 47;
                        break;
                }
                obfuscated[index] = (char) (obfuscated[index] ^ key);
            }

            return new String(obfuscated).intern();
        }
    }

    /**
     * Same shape as the logger's helper, but a one-char input is XORed with a different constant.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    /**
     * Same per-index XOR as the logger's version with its own five keys. The array passed in is
     * overwritten.
     */
    private static String deobfuscate(char[] obfuscated) {
        for (int index = 0; index < obfuscated.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 5;
                    break;
            }
            obfuscated[index] = (char) (obfuscated[index] ^ key);
        }

        return new String(obfuscated).intern();
    }
}
