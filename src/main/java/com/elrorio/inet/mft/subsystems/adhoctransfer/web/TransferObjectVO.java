/*
 * Read-only snapshot of one transfer object for web views. valueOf copies the name, normalized
 * path, expiration date, download count and revoked and expired flags once. Identity is the MD5
 * hash of the object id, which getId, equals and hashCode use. AdviceVO builds one of these for
 * each file and adds up their download counts.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.SuppressObfuscation;

import java.util.Date;

@SuppressObfuscation
public class TransferObjectVO {
    /**
     * Hash of the object id. It is the only field that equality uses.
     */
    private final String hash;
    private String name;
    private String path;
    private Date expirationDate;
    private boolean revoked;
    private boolean expired;
    private long downloadCount;

    private static final String[] strings = {
        decode(toXorChars(""))
            , decode(toXorChars(""))
            , decode(toXorChars(""))
            , decode(toXorChars(""))
            , decode(toXorChars(""))
            , decode(toXorChars(""))
            , decode(toXorChars(""))
            , decode(toXorChars(""))
        };

    public static TransferObjectVO valueOf(AdHocTransferObject object) {
        TransferObjectVO aVO = new TransferObjectVO(generateHash(object));
        // The name comes from the raw path, while the stored path is normalized first.
        aVO.name = VirtualPathTools.getName(object.getPath());
        aVO.path = VirtualPathTools.normalize(object.getPath());

        // The expiration date is copied from the object's transfer limits as they are when valueOf
        // runs.
        aVO.expirationDate = object.getTransferLimits().getExpirationDate();

        aVO.downloadCount = object.getDownloadCount();
        aVO.revoked = object.isRevoked();
        aVO.expired = object.isExpired();
        return aVO;
    }

    /**
     * Package-private so other classes in this package can compute the same hash.
     */
    static String generateHash(AdHocTransferObject object) {
        return new MD5(object.getId()).getHash();
    }

    private TransferObjectVO(String hash) {
        this.hash = hash;
    }

    public String getId() {
        return hash;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public long getDownloadCount() {
        return downloadCount;
    }

    public boolean isRevoked() {
        return revoked;
    }

    public boolean isExpired() {
        return expired;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TransferObjectVO thatItem = ((TransferObjectVO) o);

        // Only the hash is compared, so snapshots of the same object with different counts or
        // flags are equal.
        return hash.equals(thatItem.hash);
    }

    @Override
    public int hashCode() {
        return hash.hashCode();
    }

    @Override
    public String toString() {
        // Each label from strings comes before its value, and text values are closed with a single
        // quote. The index order does not match the array order.
        final StringBuilder builder = new StringBuilder();
        builder.append(strings[7]);
        builder.append(strings[3]).append(hash).append('\'');
        builder.append(strings[2]).append(name).append('\'');
        builder.append(strings[5]).append(path).append('\'');
        builder.append(strings[0]).append(downloadCount);
        builder.append(strings[1]).append(expirationDate);
        builder.append(strings[4]).append(revoked);
        builder.append(strings[6]).append(expired);
        builder.append('}');
        return builder.toString();
    }
    
    /**
     * Flips only a one-character input, using this class's mask.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 14;
        }
        return chars;
    }
    
    /**
     * XORs each character with a key chosen by its index modulo 5 and interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= i % 5 == 3 ? 'h' : i % 5 == 1 ? 'e' : i % 5 == 4 ? 14 : i % 5 == 0 ? 'i' : 13;
        }
        return new String(chars).intern();
    }
}
