/*
 * Read-only snapshot of an ad hoc transfer advice for web views. valueOf copies the advice's
 * fields once, turns the dispatch time into a Date, and builds one TransferObjectVO for each
 * transfer object the advice yields, so later changes to the advice do not show here. Identity is
 * the MD5 hash of the advice id. getId, equals and hashCode use it, and AdviceHashPredicate
 * computes the same hash to find advices.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.inet.util.MD5;
import com.elrorio.util.SuppressObfuscation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

@SuppressObfuscation
public class AdviceVO {
    /**
     * Hash of the advice id. It is the only field that equals and hashCode look at.
     */
    private final String hash;
    /**
     * Filled only inside valueOf. Callers see it through an unmodifiable view.
     */
    private final Collection<TransferObjectVO> files;
    private String sender;
    private String recipient;
    private String subject;
    private String message;
    private Date dispatchDate;
    private boolean revoked;
    private boolean expired;
    /**
     * Label prefixes for toString, built once at class load.
     */
    private static final String[] strings = {
        decode(toXorChars(""))
            , decode(toXorChars(""))
            , decode(toXorChars(""))
            , decode(toXorChars(""))
            , decode(toXorChars(""))
            , decode(toXorChars(""))
            , decode(toXorChars(""))
            , decode(toXorChars(""))
            , decode(toXorChars(""))
        };
    public static AdviceVO valueOf(AdHocTransferAdvice advice) {
        AdviceVO advVO = new AdviceVO(generateHash(advice));
        advVO.sender = advice.getSender();
        advVO.recipient = advice.getRecipient();
        advVO.subject = advice.getSubject();
        advVO.message = advice.getMessage();
        // A dispatch time of -1 becomes Date(0), the epoch, instead of null, so getDispatchDate
        // never returns null for an object built by valueOf. Any other value, such as 1000,
        // becomes a Date that many milliseconds after the epoch.
        advVO.dispatchDate = advice.getDispatchTime() != -1 ? new Date(advice.getDispatchTime()) : new Date(0);
        advVO.revoked = advice.isRevoked();
        advVO.expired = advice.isExpired();
        // The advice is iterable over its transfer objects. Their order in the files list follows
        // that iteration.
        for (AdHocTransferObject transferObject : advice) {
            advVO.files.add(TransferObjectVO.valueOf(transferObject));
        }
        return advVO;
    }
    
    /**
     * Package-private so that AdviceHashPredicate gets exactly the same hash for lookups.
     */
    static String generateHash(AdHocTransferAdvice advice) {
        return new MD5(advice.getId()).getHash();
    }
    
    private AdviceVO(String hash) {
        this.hash = hash;
        this.files = new ArrayList<TransferObjectVO>();
    }
    
    public String getId() {
        return hash;
    }

    public String getSender() {
        return sender;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public Date getDispatchDate() {
        return dispatchDate;
    }

    public Collection<TransferObjectVO> getFiles() {
        // Callers cannot change the returned view, though it is backed by the live list.
        return Collections.unmodifiableCollection(files);
    }
    
    /**
     * Adds up the per-file download counts in a long. No files gives 0, and two files with 3 and 4
     * downloads give 7.
     */
    public long getDownloadCount() {
        long downloads = 0L;
        for (TransferObjectVO item : files) {
            downloads += item.getDownloadCount();
        }
        return downloads;
    }    
    
    public boolean isRevoked() {
        return revoked;
    }
    
    public boolean isExpired() {
        return expired;
    }
    
    /**
     * Returns whether this {@code AdviceVO} is equal to
     * another {@code AdviceVO}.
     *
     * @param o the object to be compared for equality with this object
     * @return {@code true} if another {@code AdviceVO} instance
     * has the same hash as this instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AdviceVO thatItem = ((AdviceVO) o);

        // Only the hash is compared. Two snapshots of the same advice taken at different times are
        // equal even if their other fields differ.
        return hash.equals(thatItem.hash);
    }

    /**
     * Returns the hash code of this advice.
     *
     * @return hash code derived from the advice hash
     */
    @Override
    public int hashCode() {
        return hash.hashCode();
    }
    
    @Override
    public String toString() {
        // Each label from strings comes before its value, and text values are closed with a single
        // quote. The index order here does not match the array order, so keep each pairing when
        // editing.
        final StringBuilder builder = new StringBuilder();
        builder.append(strings[7]);
        builder.append(strings[0]).append(hash).append('\'');
        builder.append(strings[5]).append(sender).append('\'');
        builder.append(strings[2]).append(recipient).append('\'');
        builder.append(strings[3]).append(subject).append('\'');
        builder.append(strings[1]).append(message).append('\'');
        builder.append(strings[6]).append(dispatchDate);
        builder.append(strings[8]).append(revoked);
        builder.append(strings[4]).append(expired);
        builder.append('}');
        return builder.toString();
    }
    
    /**
     * Same single-character rule as in the other classes, with this class's own mask.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 84;
        }
        return chars;
    }
    
    /**
     * Same index-modulo-5 XOR scheme, with this class's own keys.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= i % 5 == 3 ? 'h' : i % 5 == 1 ? 'a' : i % 5 == 4 ? 'T' : i % 5 == 0 ? '$' : ')';
        }
        return new String(chars).intern();
    }

}
