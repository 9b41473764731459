/*
 * Describes one shared file: its id, virtual path, entry-point URI, optional password hash,
 * download limits, revocation flag and download count. A password is kept only as an MD5 digest of
 * the password encoded with a fixed key, and isAccessGranted compares digests with
 * MessageDigest.isEqual. Equality and hashing use the id alone, which is why sets of these objects
 * drop duplicates by id.
 */
package com.elrorio.inet.mft;

import com.elrorio.Md5Digest;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.SuppressObfuscation;

import java.net.URI;
import java.security.MessageDigest;

@SuppressObfuscation

public class AdHocTransferObject {
    private String id;
    private String path;
    private URI address;
    private byte passwordHash[];
    private AdHocTransferLimits limits;
    private boolean revoked;
    private long downloadCount;
    /**
     * Transient, and set only by the VirtualFile constructor, so instances built any other way
     * report a size of 0.
     */
    private transient long size;

    /**
     * Starts with default limits; id, path and address stay null until their setters run.
     */
    public AdHocTransferObject() {
        setTransferLimits(new AdHocTransferLimits());
    }

    /**
     * target's path and length are read once here; entryPoint must be non-null.
     */
    public AdHocTransferObject(String id, VirtualFile target, URI entryPoint,
                               AdHocTransferLimits limits) {
        setId(id);
        setPath(target.getPath());
        setTransferLimits(limits);
        size = target.getLength();

        Assert.notNull(entryPoint);
        address = entryPoint;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        Assert.notNull(path);
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    /**
     * An empty string when no address is set; otherwise the ASCII form of the URI.
     */
    public String getAddress() {
        return address != null? address.toASCIIString(): "";
    }

    public void setAddress(String address) {
        this.address = URI.create(address);
    }

    /**
     * A relative stored address is resolved against baseUri, for example "files/1" against a base
     * ending in "/share/" gives ".../share/files/1"; an absolute address is returned unchanged.
     */
    public URI getEntryPoint(URI baseUri) {
        return baseUri.resolve(address);
    }

    /**
     * A null or empty password stores an empty array, which isEmptyPassword treats the same as no
     * password.
     */
    public void setPassword(char password[]) {
        passwordHash = password == null || password.length == 0?
                        new byte[0]: computeHash(password);
    }

    public boolean isEmptyPassword() {
        return passwordHash == null || passwordHash.length == 0;
    }

    public byte[] getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(byte passwordHash[]) {
        this.passwordHash = passwordHash;
    }

    public AdHocTransferLimits getTransferLimits() {
        return limits;
    }

    public void setTransferLimits(AdHocTransferLimits limits) {
        Assert.notNull(limits);
        this.limits = limits;
    }

    /**
     * True only when deletion is enabled, a cap is set and the count has reached it; for example,
     * with a cap of 2 and a count of 2 it returns true.
     */
    public boolean isDeleteAfterTransfer() {
        return limits.isDeleteAfterMaxDownloads() && limits.getMaxDownloads() != -1
                && downloadCount >= limits.getMaxDownloads();
    }

    /**
     * Strictly after the expiry instant; the limits class denies transfers already at that
     * instant.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > limits.getExpirationDate().getTime();
    }

    public boolean isRevoked() {
        return revoked;
    }

    public void setRevoked(boolean revoked) {
        this.revoked = revoked;
    }

    public long getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }

    /**
     * A null stored hash grants every caller; otherwise the digest of the supplied password, or an
     * empty array for null, must equal the stored bytes.
     */
    public boolean isAccessGranted(char passowrd[]) {
        return passwordHash == null || MessageDigest.isEqual(passwordHash,
                                                     passowrd != null? computeHash(passowrd): new byte[0]);
    }

    /**
     * The digest input is the password text run through StringTools.encode with hashKey, so stored
     * hashes match only while hashKey and that encoding stay the same.
     */
    private byte[] computeHash(char password[]) {
        return new Md5Digest().transform(StringTools.encode(new String(password), hashKey));
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof AdHocTransferObject))
            return false;
        AdHocTransferObject obj = (AdHocTransferObject)o;
        return id.equals(obj.id);
    }

    @Override
    public final int hashCode() {
        return id.hashCode();
    }

    /**
     * Only a single-character input is XORed here; other lengths pass through unchanged.
     */
    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ '|');
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5 and returns the interned string
     * that becomes hashKey.
     */
    private static String decodeString(char[] chars) {
        for(int i = 0, n = chars.length; i < n; i++) {
            char key = '|';
            switch(i % 5) {
                case 0: key = 'c'; break;
                case 1: key = 'f'; break;
                case 2: key = 'R'; break;
                case 3: key = 'j'; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        String ret = new String(chars);
        return ret.intern();
    }

    private static final String hashKey = decodeString(toKeyedChars(""));
}
