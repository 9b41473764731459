/*
 * Holds per-connection state: two fixed transport addresses plus mutable public fields for limits,
 * the logged-in account and groups, the file system link and transfer counters. Callers set
 * account before applySessionLimits, which narrows the per-session download and upload caps to the
 * smaller of the current cap and the account's cap. canDownload and canUpload then compare the
 * counters with those caps, where null means no cap. clearSession drops the login fields but keeps
 * addresses, limits and counters.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.net.TransportAddress;

import java.util.Collection;

public class SessionContext {

    public final TransportAddress localAddress;

    public final TransportAddress remoteAddress;

    public Integer sessionDownloads;

    public Integer sessionUploads;

    public Long downloadLimit;

    public Long uploadLimit;

    public boolean secureMode;

    public boolean trusted;

    public Account account;

    public Collection<Group> groups;

    public VirtualFileSystem connection;

    /**
     * canDownload and canUpload read these counters, but nothing here increments them, so the
     * caller must count each transfer.
     */
    public int downloadCount;

    public int uploadCount;

    public long totalBytesDown;

    public long totalBytesUp;

    public boolean closed;

    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars(""))};

    /**
     * Both addresses are null-checked once and are final, so they cannot change later.
     */
    public SessionContext(TransportAddress localAddress, TransportAddress remoteAddress) {
        Assert.notNull(localAddress);
        this.localAddress = localAddress;

        Assert.notNull(remoteAddress);
        this.remoteAddress = remoteAddress;
    }

    public void applySessionLimits() {
        // account must be set first, or this dereferences null. Example: sessionDownloads 5 and an
        // account cap of 3 give 3.
        this.sessionDownloads = minLimit(this.sessionDownloads, this.account.getMaxDownloadsPerSession());
        this.sessionUploads = minLimit(this.sessionUploads, this.account.getMaxUploadsPerSession());
    }

    public void clearSession() {
        this.account = null;
        this.groups = null;
        this.connection = null;
    }

    public boolean canDownload() {
        // Example: a cap of 3 with downloadCount 2 allows one more download; at 3 it refuses.
        return this.sessionDownloads == null || this.downloadCount < this.sessionDownloads.intValue();
    }

    public boolean canUpload() {
        return this.sessionUploads == null || this.uploadCount < this.sessionUploads.intValue();
    }

    @Override
    public String toString() {
        // Alternates entries of the static label array with every instance field and ends with a
        // closing brace.
        return strings[5] + this.localAddress + strings[6] + this.remoteAddress + strings[11] + this.sessionDownloads + strings[13] + this.sessionUploads + strings[2] + this.downloadLimit + strings[15] + this.uploadLimit + strings[1] + this.secureMode + strings[12] + this.trusted + strings[7] + this.account + strings[14] + this.groups + strings[0] + this.connection + strings[10] + this.downloadCount + strings[8] + this.uploadCount + strings[4] + this.totalBytesDown + strings[3] + this.totalBytesUp + strings[9] + this.closed + '}';
    }

    private Integer minLimit(Integer first, Integer second) {
        // When both are set, the smaller wins. When one is null, the other is returned, so a null
        // cap never loosens a set one. When both are null, the result is null, meaning no limit.
        if (first != null && second != null) {
            return Integer.valueOf(Math.min(first.intValue(), second.intValue()));
        } else {
            return first != null ? first : second;
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 4;
        }
        return chars;
    }

    // Decodes an obfuscated string constant
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
