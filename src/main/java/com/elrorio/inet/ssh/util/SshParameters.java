package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.transport.NullHostKeyVerifier;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyPair;

/**
 * What an SSH client (SFTP, SCP) needs to reach a server: host and port, the user with a password or a key pair,
 * timeouts, the proxy, and the host key verifier.
 */
public class SshParameters {

    public static final int DEFAULT_PORT = 22;

    private String sshHostname;
    private int sshPort;
    private String username;
    private String password;
    private KeyPair keyPair;
    /**
     * Both timeouts stay ConnectionParameters.INFINITE_TIMEOUT until set.
     */
    private long connectionTimeout = ConnectionParameters.INFINITE_TIMEOUT;
    private long readingTimeout = ConnectionParameters.INFINITE_TIMEOUT;
    private String proxyHost;
    private int proxyPort;
    private String proxyUserId;
    private String proxyPassword;
    private String proxyType;
    /**
     * The setter rejects null, so a verifier is always present.
     */
    private HostKeyVerifier hostKeyVerifier = new NullHostKeyVerifier();

    public SshParameters(String hostname, int port, String username, String password) {
        Assert.notNull(hostname);
        Assert.notNull(username);
        this.sshHostname = hostname;
        this.sshPort = port;
        this.username = username;
        this.password = password;
    }

    public SshParameters(String hostname, String username, String password) {
        this(hostname, DEFAULT_PORT, username, password);
    }

    /**
     * Only references are copied: the copy shares the key pair and the verifier object with the
     * original.
     */
    public SshParameters(SshParameters other) {
        Assert.notNull(other);
        this.sshHostname = other.sshHostname;
        this.sshPort = other.sshPort;
        this.username = other.username;
        this.password = other.password;
        this.keyPair = other.keyPair;
        this.connectionTimeout = other.connectionTimeout;
        this.readingTimeout = other.readingTimeout;
        this.proxyHost = other.proxyHost;
        this.proxyPort = other.proxyPort;
        this.proxyUserId = other.proxyUserId;
        this.proxyPassword = other.proxyPassword;
        this.proxyType = other.proxyType;
        this.hostKeyVerifier = other.hostKeyVerifier;
    }

    public String getSshHostname() {
        return sshHostname;
    }

    public void setSshHostname(String sshHostname) {
        Assert.notNull(sshHostname);
        this.sshHostname = sshHostname;
    }

    public int getSshPort() {
        return sshPort;
    }

    public void setSshPort(int sshPort) {
        this.sshPort = sshPort;
    }

    /**
     * Returns the user, with the key pair when one is set.
     */
    public User getUser() {
        // A new User on every call; changing it leaves these parameters as they are until it is
        // passed to setUser.
        User user = new User(username, password);
        user.setKeyPair(keyPair);
        return user;
    }

    /**
     * Takes the name, password and key pair of the user.
     */
    public void setUser(User user) {
        Assert.notNull(user);
        this.username = user.getName();
        this.password = user.getPassword();
        // A null key pair is taken too and clears the one set before.
        this.keyPair = user.getKeyPair();
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    /**
     * Reads the key pair for public key authentication from a private key file.
     *
     * @throws IllegalArgumentException if the file can't be read in any known format with that passphrase.
     */
    public void setPrivateKey(File privateKeyFile, String passphrase) {
        try {
            // The whole file is read into memory.
            byte[] bytes = Files.readAllBytes(privateKeyFile.toPath());
            // A null passphrase is passed on as an empty string, so the formats always get a
            // non-null one.
            this.keyPair = new KeyPairAssembler().restoreKeyPair(bytes, passphrase == null ? "" : passphrase);
        } catch (IOException e) {
            // Both a read error and a file no format accepts come out as IllegalArgumentException
            // naming the file.
            throw new IllegalArgumentException(privateKeyFile + ": " + e.getMessage(), e);
        }
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setReadingTimeout(long readingTimeout) {
        this.readingTimeout = readingTimeout;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setProxyUserId(String proxyUserId) {
        this.proxyUserId = proxyUserId;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier) {
        Assert.notNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
    }

    /**
     * Returns new connection parameters for the server, with these timeouts and proxy.
     */
    public ConnectionParameters getConnectionParameters() {
        // A new object each call; later changes here don't reach parameters already returned.
        ConnectionParameters parameters = new ConnectionParameters(sshHostname, sshPort, connectionTimeout);
        parameters.setSoTimeout(readingTimeout);
        parameters.setProxyHost(proxyHost);
        parameters.setProxyPort(proxyPort);
        parameters.setProxyUserId(proxyUserId);
        parameters.setProxyPassword(proxyPassword);
        parameters.setProxyType(proxyType);
        return parameters;
    }
}
