package com.elrorio.inet.mft;

import com.elrorio.filetransfer.AftpFileTransfer;
import com.elrorio.inet.mft.resources.RemoteResourceDescriptor;
import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.SuppressObfuscation;

import java.util.Map;

/**
 * A remote folder on another server reached over the accelerated file protocol (TCP or UDT, plain
 * or over SSL), mounted into a domain as a resource; its transfers run through {@link AftpFileTransfer}.
 */
@SuppressObfuscation
public class AftpReverseProxyDescriptor implements RemoteResourceDescriptor<AftpReverseProxyDescriptor.Handler> {

    public enum TransportType {
        TCP, UDT;

        /**
         * Maps by constant name, so each constant must exist under the same name in
         * AftpFileTransfer.TransportType, else valueOf throws IllegalArgumentException.
         */
        public AftpFileTransfer.TransportType asFileTransferTransportType() {
            return AftpFileTransfer.TransportType.valueOf(name());
        }
    }

    public enum SecurityMode {
        NONE, SSL;

        /**
         * Uses the same name-based mapping as the transport type; a constant missing from
         * AftpFileTransfer.SecurityMode makes this throw.
         */
        public AftpFileTransfer.SecurityMode asFileTransferSecurityMode() {
            return AftpFileTransfer.SecurityMode.valueOf(name());
        }
    }

    /** Whether a security mode uses a client key. */
    public static final Map<SecurityMode, Boolean> KEY_USAGE = CollectionTools.map(
            Pair.pair(SecurityMode.NONE, false),
            Pair.pair(SecurityMode.SSL, true));

    private String name;
    private String host;
    private int port;
    private Long timeoutMillis;
    private TransportType transportType;
    private SecurityMode securityMode;
    private String username;
    private String password;
    private boolean usingCredentials;
    private KeyProvider keyProvider;
    private RemoteDirectory remoteDirectory;
    private String logDirectory;
    private Long timeToLive;

    /**
     * Name and host must pass isValidString and port isValidPort; transport type, security mode
     * and remote directory must be non-null. Timeout, credentials, key provider, log directory and
     * time to live may be null.
     */
    public AftpReverseProxyDescriptor(String name, String host, int port, Long timeoutMillis,
                                      TransportType transportType, SecurityMode securityMode,
                                      String username, String password, boolean usingCredentials,
                                      KeyProvider keyProvider, RemoteDirectory remoteDirectory,
                                      String logDirectory, Long timeToLive) {
        Assert.isValidString(name);
        this.name = name;
        Assert.isValidString(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        this.timeoutMillis = timeoutMillis;
        Assert.notNull(transportType);
        this.transportType = transportType;
        Assert.notNull(securityMode);
        this.securityMode = securityMode;
        this.username = username;
        this.password = password;
        this.usingCredentials = usingCredentials;
        this.keyProvider = keyProvider;
        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
        this.logDirectory = logDirectory;
        this.timeToLive = timeToLive;
    }

    /**
     * Reruns the constructor checks, so a descriptor from the no-arg constructor can be copied
     * only once name, host and port hold values those checks accept. Fields are copied by
     * reference, so the key provider and remote directory are shared.
     */
    public AftpReverseProxyDescriptor(AftpReverseProxyDescriptor d) {
        this(d.name, d.host, d.port, d.timeoutMillis, d.transportType, d.securityMode, d.username, d.password,
                d.usingCredentials, d.keyProvider, d.remoteDirectory, d.logDirectory, d.timeToLive);
    }

    /**
     * Leaves name, host and port unset for the setters to fill; the setters do no checks.
     */
    public AftpReverseProxyDescriptor() {
        this.transportType = TransportType.TCP;
        this.securityMode = SecurityMode.NONE;
        this.remoteDirectory = RemoteDirectory.NULL_DIRECTORY;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public Long getTimeoutMillis() { return timeoutMillis; }
    public void setTimeoutMillis(Long timeoutMillis) { this.timeoutMillis = timeoutMillis; }
    public TransportType getTransportType() { return transportType; }
    public void setTransportType(TransportType transportType) { this.transportType = transportType; }
    public SecurityMode getSecurityMode() { return securityMode; }
    public void setSecurityMode(SecurityMode securityMode) { this.securityMode = securityMode; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public boolean getUsingCredentials() { return usingCredentials; }
    public void setUsingCredentials(boolean usingCredentials) { this.usingCredentials = usingCredentials; }
    public KeyProvider getKeyProvider() { return keyProvider; }
    public void setKeyProvider(KeyProvider keyProvider) { this.keyProvider = keyProvider; }
    public RemoteDirectory getRemoteDirectory() { return remoteDirectory; }
    public void setRemoteDirectory(RemoteDirectory remoteDirectory) { this.remoteDirectory = remoteDirectory; }
    public String getLogDirectory() { return logDirectory; }
    public void setLogDirectory(String logDirectory) { this.logDirectory = logDirectory; }
    public Long getTimeToLive() { return timeToLive; }
    public void setTimeToLive(Long timeToLive) { this.timeToLive = timeToLive; }

    public RemoteResourceDescriptor copy() {
        return new AftpReverseProxyDescriptor(this);
    }

    /**
     * Double dispatch: the handler's handle method receives this descriptor.
     */
    public void accept(Handler handler) throws Exception {
        handler.handle(this);
    }

    /**
     * Returns null on a descriptor from the no-arg constructor until a name is set.
     */
    public String toString() {
        return name;
    }

    /**
     * Identity covers name, username, password and remote directory only; name and remote
     * directory must be non-null here.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AftpReverseProxyDescriptor that = (AftpReverseProxyDescriptor) o;
        return name.equals(that.name) && java.util.Objects.equals(username, that.username)
                && java.util.Objects.equals(password, that.password) && remoteDirectory.equals(that.remoteDirectory);
    }

    public int hashCode() {
        return java.util.Objects.hash(name, username, password, remoteDirectory);
    }

    public interface Handler extends RemoteResourceDescriptor.HandlerBase {

        void handle(AftpReverseProxyDescriptor descriptor) throws Exception;
    }
}
