/*
 * Pairs a public key with its creation date. The setters and the two-argument constructor reject
 * null, and the one-argument constructor uses the current time. The no-argument constructor leaves
 * both fields null until the setters are called, so on such an instance getKey and getCreationDate
 * return null.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.PublicKey;
import java.util.Date;

public final class PublicKeyRecord {

    private PublicKey key;
    private Date creationDate;

    /**
     * Pieces of the toString output: index 1 comes before the key, and index 0 sits between the
     * key and the date.
     */
    private static final String[] recordStrings = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
    };

    public PublicKeyRecord(PublicKey key, Date creationDate) {
        Assert.notNull(key);
        this.key = key;
        // Goes through the setter so a null date is rejected the same way as in later updates.
        setCreationDate(creationDate);
    }

    public PublicKeyRecord(PublicKey key) {
        this(key, new Date());
    }

    public PublicKeyRecord() {
    }

    public PublicKey getKey() {
        return key;
    }

    public void setKey(PublicKey key) {
        Assert.notNull(key);
        this.key = key;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        Assert.notNull(creationDate);
        this.creationDate = creationDate;
    }

    @Override
    public String toString() {
        return recordStrings[1] + key + recordStrings[0] + creationDate + '}';
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 94;
        }
        return chars;
    }

    private static String xorToString(char[] encStr) {
        for (int i = 0, encStrLength = encStr.length; i < encStrLength; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 75;
                    break;
                case 1:
                    xor = 13;
                    break;
                case 2:
                    xor = 19;
                    break;
                case 3:
                    xor = 8;
                    break;
                default:
                    xor = 94;
                    break;
            }
            encStr[i] = (char) (encStr[i] ^ xor);
        }
        return new String(encStr).intern();
    }

}
