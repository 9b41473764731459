/*
 * Mutable settings bean for a remote server reached by host, port and path, with an optional
 * domain, credentials, an SSL flag, a log directory and a remote directory. It follows the same
 * pattern as the SFTP descriptor. The full constructor and the setters for name, host, port and
 * remote directory validate their values. A copy constructor sits behind copy(), accept dispatches
 * to a Handler, and equality is computed over a subset of the fields.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.RemoteDirectory;
import com.elrorio.util.Assert;

public class WebDavResourceDescriptor implements RemoteResourceDescriptor<WebDavResourceDescriptor.Handler> {

    /**
     * Callback paired with accept. Through HandlerBase it shares a supertype with the other
     * descriptor handlers.
     */
    public static interface Handler extends RemoteResourceDescriptor.HandlerBase {
        void handle(WebDavResourceDescriptor descriptor) throws Exception;
    }

    private String name;
    private String host;
    private int port;
    private String path;
    private String domain;
    private String username;
    private String password;
    private boolean useSsl;
    private boolean usingCredentials;
    private String logDirectory;
    /**
     * Kept non-null by the constructor check, the setter check and the NULL_DIRECTORY default;
     * equals and hashCode dereference it.
     */
    private RemoteDirectory remoteDirectory;

    public WebDavResourceDescriptor(String name, String host, int port, String path, String domain, String username, String password, boolean useSsl, boolean usingCredentials, String logDirectory, RemoteDirectory remoteDirectory) {
        // Only name and host (isValidString), port (isValidPort) and remoteDirectory (notNull) are
        // checked. Path, domain, credentials, the flags and the log directory are stored as given.
        Assert.isValidString(name);
        this.name = name;
        Assert.isValidString(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        this.path = path;
        this.domain = domain;
        this.username = username;
        this.password = password;
        this.useSsl = useSsl;
        this.usingCredentials = usingCredentials;
        this.logDirectory = logDirectory;
        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    /**
     * Goes through the full constructor, so the source's name, host and port are checked again.
     * The remote directory is passed as its copy() rather than as the same reference.
     */
    public WebDavResourceDescriptor(WebDavResourceDescriptor descriptor) {
        this(
            descriptor.name, descriptor.host, descriptor.port, descriptor.path, descriptor.domain,
            descriptor.username, descriptor.password, descriptor.useSsl, descriptor.usingCredentials,
            descriptor.logDirectory, descriptor.remoteDirectory.copy()
        );
    }

    /**
     * Leaves every string null and port at 0. Only remoteDirectory gets the NULL_DIRECTORY
     * placeholder.
     */
    public WebDavResourceDescriptor() {
        this.remoteDirectory = RemoteDirectory.NULL_DIRECTORY;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        Assert.isValidPort(port);
        this.port = port;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean getUsingCredentials() {
        return usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials) {
        this.usingCredentials = usingCredentials;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getUseSsl() {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public String getLogDirectory() {
        return logDirectory;
    }

    public void setLogDirectory(String logDirectory) {
        this.logDirectory = logDirectory;
    }

    /**
     * Always returns null, because this descriptor stores no time-to-live.
     */
    public Long getTimeToLive() {
        return null;
    }

    public RemoteDirectory getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRemoteDirectory(RemoteDirectory remoteDirectory) {
        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public RemoteResourceDescriptor copy() {
        return new WebDavResourceDescriptor(this);
    }

    /**
     * Double dispatch: passes this descriptor to handler.handle and propagates whatever the
     * handler throws.
     */
    public void accept(Handler handler) throws Exception {
        handler.handle(this);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WebDavResourceDescriptor descriptor = (WebDavResourceDescriptor) o;

        // Equality rests on name, path, domain, username, password and remoteDirectory. Host,
        // port, useSsl, usingCredentials and logDirectory are ignored. Only password is compared
        // null-safely.
        if (!name.equals(descriptor.name)) return false;
        if (!path.equals(descriptor.path)) return false;
        if (!domain.equals(descriptor.domain)) return false;
        if (!username.equals(descriptor.username)) return false;
        if (password != null ? !password.equals(descriptor.password) : descriptor.password != null) return false;
        if (!remoteDirectory.equals(descriptor.remoteDirectory)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same six fields as equals with the 31-multiplier scheme, and a null password
        // adds 0, so descriptors that are equal produce equal hash codes.
        int result = name.hashCode();
        result = 31 * result + path.hashCode();
        result = 31 * result + domain.hashCode();
        result = 31 * result + username.hashCode();
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + remoteDirectory.hashCode();
        return result;
    }
}
