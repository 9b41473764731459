/*
 * Holds the settings for one FTP-style remote resource: host, port, connection type, credentials,
 * passive mode, timeout, key provider, log directory, time to live and remote directory. The
 * connection type must be one of the three constants in ALL_TYPES, which the full constructor and
 * setConnectionType enforce, and KEY_USAGE records per type whether a key is used. The copy
 * constructor and copy produce a descriptor with its own copied remote directory. Callers branch
 * on the descriptor type through accept, which passes it to a Handler.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.RemoteDirectory;
import com.elrorio.inet.mft.ServerKeyProvider;
import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.SuppressObfuscation;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@SuppressObfuscation
public class FtpResourceDescriptor implements RemoteResourceDescriptor<FtpResourceDescriptor.Handler>
{

    private String name;
    private String host;
    private int port;
    private String connectionType;
    private String username;
    private String password;
    private boolean passive;
    private boolean usingCredentials;
    private long timeout;
    /**
     * Set either directly or built from a key name by setKey; may stay null.
     */
    private KeyProvider keyProvider;
    private String logDirectory;
    /**
     * Boxed so that null can stand for no value, unlike the primitive timeout.
     */
    private Long timeToLive;
    private RemoteDirectory remoteDirectory;

    public static final String IMPLICIT_SSL = decode(toChars(""));

    public static final String REGULAR = decode(toChars(""));

    public static final String EXPLICIT_SSL = decode(toChars(""));

    private final static String[] messages = {
    decode(toChars("")),
    decode(toChars(""))
    };

    public static final String[] ALL_TYPES = { REGULAR, EXPLICIT_SSL, IMPLICIT_SSL };

    /**
     * List view of ALL_TYPES used by the connection type checks; contains compares with equals, so
     * any string equal to one of the constants is accepted.
     */
    private final List ALL_TYPES_LIST = Arrays.asList(ALL_TYPES);

    /**
     * REGULAR maps to false and both SSL variants map to true.
     */
    public static final Map<String, Boolean> KEY_USAGE = CollectionTools.map(
    Pair.pair(REGULAR, false),
    Pair.pair(EXPLICIT_SSL, true),
    Pair.pair(IMPLICIT_SSL, true));


    /**
     * Name and host must be valid strings, port a valid port, connection type a member of
     * ALL_TYPES_LIST and remote directory non-null; username, password, timeout and the rest are
     * stored as given, and only setTimeout asserts a non-negative timeout.
     */
    public FtpResourceDescriptor(String name, String host, int port, String connectionType, String username,
                                 String password, boolean passive, boolean usingCredentials, long timeout,
                                 KeyProvider keyProvider, String logDirectory, Long timeToLive,
                                 RemoteDirectory remoteDirectory)
    {
        Assert.isValidString(name);
        this.name = name;
        Assert.isValidString(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        Assert.isTrue(ALL_TYPES_LIST.contains(connectionType), messages[0]);
        this.connectionType = connectionType;
        this.username = username;
        this.password = password;
        this.passive = passive;
        this.usingCredentials = usingCredentials;
        this.timeout = timeout;
        this.keyProvider = keyProvider;
        this.logDirectory = logDirectory;
        this.timeToLive = timeToLive;
        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }


    /**
     * Runs the same validation as the full constructor; the remote directory is copied through its
     * own copy method, while the key provider reference and the immutable strings are shared with
     * the source.
     */
    public FtpResourceDescriptor(FtpResourceDescriptor descriptor)
    {
        this(descriptor.name,
             descriptor.host,
             descriptor.port,
             descriptor.connectionType,
             descriptor.username,
             descriptor.password,
             descriptor.passive,
             descriptor.usingCredentials,
             descriptor.timeout,
             descriptor.keyProvider,
             descriptor.logDirectory,
             descriptor.timeToLive,
             descriptor.remoteDirectory.copy());
    }

    /**
     * Sets REGULAR and RemoteDirectory.NULL_DIRECTORY so the connection type checks and
     * getRemoteDirectory have values before any setter runs; name, host and port stay unset.
     */
    public FtpResourceDescriptor()
    {
        this.connectionType = REGULAR;
        this.remoteDirectory = RemoteDirectory.NULL_DIRECTORY;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        Assert.isValidString(name);
        this.name = name;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        Assert.isValidPort(port);
        this.port = port;
    }

    public String getConnectionType()
    {
        return connectionType;
    }

    public void setConnectionType(String connectionType)
    {
        // Same membership check as the constructor, so a rejected value leaves the previous type
        // in place.
        Assert.isTrue(ALL_TYPES_LIST.contains(connectionType), messages[0]);
        this.connectionType = connectionType;
    }

    public boolean getUsingCredentials()
    {
        return usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials)
    {
        this.usingCredentials = usingCredentials;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public long getTimeout()
    {
        return timeout;
    }

    public void setTimeout(long timeout)
    {
        // Zero is accepted; a negative value fails the assertion with messages[1].
        Assert.greaterOrEqual(timeout, 0L, messages[1]);
        this.timeout = timeout;
    }

    public boolean getPassive()
    {
        return passive;
    }

    public void setPassive(boolean passive)
    {
        this.passive = passive;
    }

    public void setKey(String keyName)
    {
        // Replaces any existing key provider with a new ServerKeyProvider for the named key.
        this.keyProvider = new ServerKeyProvider(keyName);
    }

    public KeyProvider getKeyProvider()
    {
        return keyProvider;
    }

    public void setKeyProvider(KeyProvider keyProvider)
    {
        this.keyProvider = keyProvider;
    }

    public String getLogDirectory()
    {
        return logDirectory;
    }

    public void setLogDirectory(String logDirectory)
    {
        this.logDirectory = logDirectory;
    }

    public Long getTimeToLive()
    {
        return timeToLive;
    }

    public void setTimeToLive(Long timeToLive)
    {
        this.timeToLive = timeToLive;
    }

    public RemoteDirectory getRemoteDirectory()
    {
        return remoteDirectory;
    }

    public void setRemoteDirectory(RemoteDirectory remoteDirectory)
    {
        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public RemoteResourceDescriptor copy()
    {
        // Delegates to the copy constructor, so the result passes the same checks as a newly built
        // descriptor.
        return new FtpResourceDescriptor(this);
    }

    public boolean isRegular()
    {
        // Because the type is always one of the three constants, exactly one of isRegular,
        // isExplicitSSL and isImplicitSSL returns true.
        return REGULAR.equals(connectionType);
    }

    public boolean isExplicitSSL()
    {
        return EXPLICIT_SSL.equals(connectionType);
    }

    public boolean isImplicitSSL()
    {
        return IMPLICIT_SSL.equals(connectionType);
    }

    public void accept(Handler handler) throws Exception
    {
        // Calls the handler's FtpResourceDescriptor overload; any exception it throws reaches the
        // caller.
        handler.handle(this);
    }

    public String toString()
    {
        // Returns only the name, so a descriptor from the no-argument constructor prints null
        // until setName is called.
        return name;
    }

    /**
     * Equality looks at name, username, password and remote directory only; host, port, type,
     * timeout and the other settings do not affect it, and a null password matches only another
     * null password.
     */
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FtpResourceDescriptor that = (FtpResourceDescriptor)o;

        if (!name.equals(that.name)) return false;
        if (!username.equals(that.username)) return false;
        if (password != null ? !password.equals(that.password) : that.password != null) return false;
        if (!remoteDirectory.equals(that.remoteDirectory)) return false;

        return true;
    }


    /**
     * Combines the same four fields as equals with the usual multiplier 31, so equal descriptors
     * hash alike; a null password contributes 0.
     */
    public int hashCode()
    {
        int result;
        result = name.hashCode();
        result = 31 * result + username.hashCode();
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + remoteDirectory.hashCode();
        return result;
    }

    // Prepares a masked string for decode; a single character gets an extra mask.
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            // A one-character input is XORed twice, first here and then with the position-0 key in
            // decode.
            chars[0] ^= 0x6d;
        }
        return chars;
    }

    // Unmasks the characters with a repeating five-value key.
    private static String decode(char[] chars)
    {
        // Each character is XORed with the key chosen by its index modulo 5, so index 6 uses 6 % 5
        // = 1 and key 70.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Visitor interface that this class fixes as its type parameter H, so accept only receives
     * handlers with an FtpResourceDescriptor overload.
     */
    public interface Handler extends RemoteResourceDescriptor.HandlerBase
    {

        void handle(FtpResourceDescriptor descriptor) throws Exception;

    }
}
