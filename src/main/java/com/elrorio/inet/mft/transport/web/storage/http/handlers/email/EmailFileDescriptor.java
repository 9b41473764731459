/*
 * Holds the details of one file shared by email: id, access scheme, login, path, recipient, expiry
 * and size, plus an optional file password kept only as an MD5 hash. Each setter checks its
 * argument through Assert, while the eight-argument constructor assigns its fields with no checks.
 * Equality and hash code use the id alone, so the id must be set before a descriptor is compared
 * or placed in a hash-based collection.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.Md5Digest;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.util.Arrays;
import java.util.Date;

public class EmailFileDescriptor
{
    public static boolean enabled;
    /**
     * Key passed to StringTools.encode before a file password is hashed; it is built once at class
     * load.
     */
    private static final String encodingKey;

    static
    {
        encodingKey = fromXorChars(toXorChars(""));
    }

    private String id;
    private String scheme;
    private String login;
    private String password;
    private String path;
    /**
     * Null or an empty array both mean the file is not password protected.
     */
    private byte[] filePasswordHash;
    private String recipient;
    private Date expirationDate;
    private long size;

    public EmailFileDescriptor()
    {
    }

    public EmailFileDescriptor(String id)
    {
        setId(id);
    }

    public EmailFileDescriptor(String id, String scheme, String login, String password, String path, String recipient, Date expirationDate, long size)
    {
        boolean b = EmailFileDescriptor.enabled;
        this.id = id;
        this.scheme = scheme;
        this.login = login;
        this.password = password;
        this.path = path;
        this.recipient = recipient;
        this.expirationDate = expirationDate;
        this.size = size;
        if (b) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getScheme()
    {
        return scheme;
    }

    public void setScheme(String scheme)
    {
        Assert.isValidString(scheme);
        this.scheme = scheme;
    }

    public String getLogin()
    {
        return login;
    }

    public void setLogin(String login)
    {
        Assert.isValidString(login);
        this.login = login;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        Assert.notNull(password);
        this.password = password;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        Assert.isValidString(path);
        this.path = path;
    }

    public byte[] getFilePasswordHash()
    {
        return filePasswordHash;
    }

    public void setFilePasswordHash(byte[] filePasswordHash)
    {
        Assert.notNull(filePasswordHash);
        this.filePasswordHash = filePasswordHash;
    }

    public void setFilePassword(char[] password)
    {
        // An empty password stores an empty hash, which isPasswordProtected treats as no
        // protection. Any other password is stored only as its hash.
        setFilePasswordHash((password.length != 0) ? computePasswordHash(password) : new byte[0]);
    }

    public boolean isPasswordProtected()
    {
        return (filePasswordHash != null && filePasswordHash.length != 0);
    }

    /**
     * An unprotected descriptor accepts any password. Otherwise the candidate is hashed the same
     * way and compared byte by byte with the stored hash.
     */
    public boolean isAccessGranted(char[] password)
    {
        Assert.notNull(password);
        return (!isPasswordProtected() || Arrays.equals(filePasswordHash, computePasswordHash(password)));
    }

    public String getRecipient()
    {
        return recipient;
    }

    public void setRecipient(String recipient)
    {
        Assert.isValidString(recipient);
        this.recipient = recipient;
    }

    public Date getExpirationDate()
    {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate)
    {
        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;
    }

    public boolean isExpired()
    {
        // Needs an expiration date; if none was set, getTime fails on null.
        return System.currentTimeMillis() > expirationDate.getTime();
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public long getSize()
    {
        return size;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EmailFileDescriptor that = (EmailFileDescriptor) o;
        return id.equals(that.id);
    }

    public int hashCode()
    {
        return id.hashCode();
    }

    private byte[] computePasswordHash(char[] password)
    {
        // Encodes the password with the class key, then hashes it with MD5. The same input gives
        // the same bytes, which is what isAccessGranted's comparison relies on.
        return new Md5Digest().transform(StringTools.encode(new String(password), encodingKey));
    }

    private static char[] toXorChars(String str)
    {
        // Only a one-character string is changed, by XOR with 60.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 60;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; ++i) {
            // XORs each character in place with the key character at index i mod 5, then interns
            // the result.
            chars[i] = (char) (chars[i] ^ ("9#<h<".toCharArray()[i % 5]));
        }
        return new String(chars).intern();
    }
}
