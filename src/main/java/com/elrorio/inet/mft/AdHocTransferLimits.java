/*
 * Holds the limits for one transfer and checks a transfer object against them: an expiry instant
 * in epoch milliseconds, a download cap where -1 means unlimited, and whether to delete once the
 * cap is reached. checkTransferAllowed throws TransferDeniedException with one of two fixed
 * messages, checking expiry first and then the cap.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferException;
import com.elrorio.util.SuppressObfuscation;

import java.util.Date;

@SuppressObfuscation

public class AdHocTransferLimits {
    private boolean deleteAfterMaxDownloads;
    private long expirationTime;
    private int maxDownloads;

    /**
     * The cap defaults to unlimited, but expirationTime stays 0, so checkTransferAllowed denies
     * every transfer as expired until a date is set.
     */
    public AdHocTransferLimits() {
        setMaxDownloads(-1);
    }

    /**
     * expirationDate must be non-null because its time is read at once.
     */
    public AdHocTransferLimits(Date expirationDate, int maxDownloads, boolean deleteAfterMaxDownloads) {
        setExpirationDate(expirationDate);
        setMaxDownloads(maxDownloads);
        setDeleteAfterMaxDownloads(deleteAfterMaxDownloads);
    }

    /**
     * Going through a new Date gives an independent copy with the same three values.
     */
    public AdHocTransferLimits(AdHocTransferLimits limits) {
        this(new Date(limits.expirationTime), limits.maxDownloads, limits.deleteAfterMaxDownloads);
    }

    /**
     * A new Date on each call, so changing the returned object never changes the stored time.
     */
    public Date getExpirationDate() {
        return new Date(expirationTime);
    }

    public void setExpirationDate(Date date) {
        expirationTime = date.getTime();
    }

    public int getMaxDownloads() {
        return maxDownloads;
    }

    public void setMaxDownloads(int maxDownloads) {
        this.maxDownloads = maxDownloads;
    }
    
    public boolean isDeleteAfterMaxDownloads() {
        return deleteAfterMaxDownloads;
    }

    public void setDeleteAfterMaxDownloads(boolean deleteAfter) {
        this.deleteAfterMaxDownloads = deleteAfter;
    }
    
    /**
     * Expiry uses >=, so a transfer at the exact expiry millisecond is denied. With maxDownloads
     * 3, a download count of 3 is denied and a count of 2 passes; a cap of -1 skips the count
     * check.
     */
    public void checkTransferAllowed(AdHocTransferObject object) throws TransferDeniedException {
        if (System.currentTimeMillis() >= expirationTime) {
            throw new TransferDeniedException(encodedMessages[0]);
        }
        if (maxDownloads != -1 && object.getDownloadCount() >= maxDownloads) {
            throw new TransferDeniedException(encodedMessages[1]);
        }
    }

    /**
     * Only a single-character input is XORed here; other lengths pass through unchanged.
     */
    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ 'D');
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5 and returns the interned string,
     * used for the two denial messages.
     */
    private static String decodeString(char[] chars) {
        for(int i = 0, n = chars.length; i < n; i++) {
            char key = 'D';
            switch(i % 5) {
                case 0: key = 'K'; break;
                case 1: key = '*'; break;
                case 2: key = 'Y'; break;
                case 3: key = '\007'; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        String ret = new String(chars);
        return ret.intern();
    }


    /**
     * An inner, non-static class, so creating one needs an enclosing AdHocTransferLimits instance.
     */
    public class TransferDeniedException extends AdHocTransferException {
        public TransferDeniedException(String message) {
            super(message);
        }
    }
    private static final String encodedMessages[] = {
        decodeString(toKeyedChars("")),
        decodeString(toKeyedChars(""))
    };
}
