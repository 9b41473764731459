/*
 * Holds the connection settings for one remote server as a mutable bean: name, host, port,
 * credentials, timeout, key provider, log directory, time-to-live, a remote directory and two
 * connection flags. The full constructor and the setters for name, host, port and remote directory
 * run Assert checks before storing a value. The copy constructor and copy() both route through the
 * full constructor. accept hands the descriptor to a type-specific Handler, and equals, hashCode
 * and toString each work from only some of the fields.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.RemoteDirectory;
import com.elrorio.inet.mft.ServerKeyProvider;
import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;

@SuppressObfuscation
public class SftpResourceDescriptor implements RemoteResourceDescriptor<SftpResourceDescriptor.Handler> {

    /**
     * Callback paired with accept. It extends the shared HandlerBase, so one supertype covers the
     * handlers of every descriptor kind.
     */
    public static interface Handler extends RemoteResourceDescriptor.HandlerBase {
        void handle(SftpResourceDescriptor descriptor) throws Exception;
    }

    private String name;
    private String host;
    private int port;
    private String username;
    private String password;
    private boolean usingCredentials;
    private long timeout;
    /**
     * Set either by setKey, which wraps a key string in a ServerKeyProvider, or directly by
     * setKeyProvider. It may stay null.
     */
    private KeyProvider keyProvider;
    private String logDirectory;
    /**
     * Boxed, so it can be null; getTimeToLive returns it as is.
     */
    private Long timeToLive;
    /**
     * Kept non-null: the full constructor and setRemoteDirectory assert it, and the no-arg
     * constructor assigns NULL_DIRECTORY. equals and hashCode call methods on it directly.
     */
    private RemoteDirectory remoteDirectory;
    private boolean useAdaptiveConnection;
    private boolean startSubsystemReplyRequired;

    public SftpResourceDescriptor(String name, String host, int port, String username, String password,
                                  boolean usingCredentials, long timeout, KeyProvider keyProvider, String logDirectory,
                                  Long timeToLive, RemoteDirectory remoteDirectory, boolean useAdaptiveConnection,
                                  boolean startSubsystemReplyRequired) {
        boolean flag = VirtualRemoteFileDescriptor.flag;
        // Name and host must pass isValidString and port must pass isValidPort before they are
        // stored. The remaining arguments, timeout included, are stored without checks.
        Assert.isValidString(name);
        this.name = name;
        Assert.isValidString(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        this.username = username;
        this.password = password;
        this.usingCredentials = usingCredentials;
        this.timeout = timeout;
        this.keyProvider = keyProvider;
        this.logDirectory = logDirectory;
        this.timeToLive = timeToLive;
        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
        this.useAdaptiveConnection = useAdaptiveConnection;
        this.startSubsystemReplyRequired = startSubsystemReplyRequired;
        if (AbstractEvent.flag) {
            VirtualRemoteFileDescriptor.flag = !flag;
        }
    }

    /**
     * Copies field by field through the full constructor, so the name, host, port and remote
     * directory checks run again on the source's values. The remote directory goes through its own
     * copy(), while the keyProvider reference is shared with the source.
     */
    public SftpResourceDescriptor(SftpResourceDescriptor descriptor) {
        this(
            descriptor.name, descriptor.host, descriptor.port, descriptor.username, descriptor.password,
            descriptor.usingCredentials, descriptor.timeout, descriptor.keyProvider, descriptor.logDirectory,
            descriptor.timeToLive, descriptor.remoteDirectory.copy(), descriptor.useAdaptiveConnection,
            descriptor.startSubsystemReplyRequired
        );
    }

    /**
     * Leaves the strings null and port and timeout at 0. Only remoteDirectory gets a value, so its
     * getter does not return null.
     */
    public SftpResourceDescriptor() {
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

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        // Rejects negative timeouts, so 0 is the smallest value accepted. The failure message is
        // the class's timeoutMessage constant.
        Assert.greaterOrEqual(timeout, 0L, timeoutMessage);
        this.timeout = timeout;
    }

    /**
     * Replaces any earlier provider with a new ServerKeyProvider built from this string;
     * getKeyProvider then returns that wrapper.
     */
    public void setKey(String key) {
        this.keyProvider = new ServerKeyProvider(key);
    }

    public KeyProvider getKeyProvider() {
        return this.keyProvider;
    }

    public void setKeyProvider(KeyProvider keyProvider) {
        this.keyProvider = keyProvider;
    }

    public String getLogDirectory() {
        return logDirectory;
    }

    public void setLogDirectory(String logDirectory) {
        this.logDirectory = logDirectory;
    }

    public Long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(Long timeToLive) {
      this.timeToLive = timeToLive;
    }

    public RemoteDirectory getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRemoteDirectory(RemoteDirectory remoteDirectory) {
        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    /**
     * Builds a new descriptor through the copy constructor and returns it typed as the interface.
     */
    public RemoteResourceDescriptor copy() {
        return new SftpResourceDescriptor(this);
    }

    public boolean isUseAdaptiveConnection() {
        return useAdaptiveConnection;
    }

    public void setUseAdaptiveConnection(boolean useAdaptiveConnection) {
        this.useAdaptiveConnection = useAdaptiveConnection;
    }

    public boolean isStartSubsystemReplyRequired() {
        return startSubsystemReplyRequired;
    }

    public void setStartSubsystemReplyRequired(boolean startSubsystemReplyRequired) {
        this.startSubsystemReplyRequired = startSubsystemReplyRequired;
    }

    /**
     * Double dispatch: calls handler.handle with this descriptor and lets any exception the
     * handler throws propagate.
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
        // A getClass check rather than instanceof means a subclass instance is never equal to this
        // class.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SftpResourceDescriptor descriptor = (SftpResourceDescriptor) o;

        // Only name, username, password and remoteDirectory decide equality, so two descriptors
        // that differ only in host, port, timeout or key compare equal. Password is compared
        // null-safely; the other three fields are dereferenced directly.
        if (!name.equals(descriptor.name)) return false;
        if (!username.equals(descriptor.username)) return false;
        if (password != null ? !password.equals(descriptor.password) : descriptor.password != null) return false;
        if (!remoteDirectory.equals(descriptor.remoteDirectory)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the 31-multiplier scheme, and a null
        // password adds 0, so descriptors that are equal also hash alike.
        int result = name.hashCode();
        result = 31 * result + username.hashCode();
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + remoteDirectory.hashCode();
        return result;
    }

    /**
     * Computed once at class initialization by running toKeyChars and then decrypt; setTimeout
     * uses it as its assertion message.
     */
    private static final String timeoutMessage = decrypt(toKeyChars(""));

    /**
     * Returns the string's chars as a fresh array. Only when the array holds exactly one char is
     * that char XORed with 0x4c; otherwise the array comes back unchanged.
     */
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    // XORs each char with a repeating five-value key
    private static String decrypt(char[] chars) {
        // The key for index i is picked by i % 5, giving 117, 59, 109, 50 and 76 in turn, so index
        // 7 uses 109. The array is changed in place, and the result is interned so that equal
        // results share one String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
