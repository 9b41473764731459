package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Date;

/**
 * Holds a {@link KeyPair} together with its {@link Certificate}s and a creation date. The contained {@link PublicKey} and
 * {@link PrivateKey} can be read directly through {@link #getPublic()} and {@link #getPrivate()}.
 */
public final class KeyPairRecord {

    /**
     * The held {@link KeyPair}.
     */
    private KeyPair keyPair;
    /**
     * The {@link Certificate}s belonging to the {@link KeyPair}.
     */
    private Certificate[] certificates;
    /**
     * Creation {@link Date} of the record.
     */
    private Date creationDate;

    /**
     * Creates a record from the given key pair, certificates and creation date.
     *
     * @param keyPair      the key pair to hold; must not be null.
     * @param certificates the {@link Certificate}s to store; must not be null.
     * @param creationDate the creation {@link Date}; must not be null.
     */
    public KeyPairRecord(KeyPair keyPair, Certificate[] certificates, Date creationDate) {
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        setCertificates(certificates);
        setCreationDate(creationDate);
    }

    public KeyPairRecord(KeyPair keyPair, Certificate[] certificates) {
        this(keyPair, certificates, new Date());
    }

    public KeyPairRecord(KeyPair keyPair) {
        this(keyPair, new Certificate[0]);
    }

    public KeyPairRecord() {
    }

    /**
     * Simple getter for the current {@link #keyPair}.
     *
     * @return the current {@link #keyPair}.
     */
    public KeyPair getKeyPair() {
        return keyPair;
    }

    /**
     * Simple setter for {@link #keyPair}.
     *
     * @param keyPair the new {@link #keyPair}. Can't be null.
     */
    public void setKeyPair(KeyPair keyPair) {
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
    }

    /**
     * Simple accessor for current {@link #certificates}.
     *
     * @return the {@link #certificates} for the current {@link #keyPair}.
     */
    public Certificate[] getCertificates() {
        return certificates;
    }

    /**
     * Simple mutator for the current {@link #certificates}.
     *
     * @param certificates the new {@link #certificates} we hold for the current {@link #keyPair}. Can't be null.
     */
    public void setCertificates(Certificate[] certificates) {
        Assert.notNull(certificates);
        this.certificates = certificates;
    }

    /**
     * Obtains the {@link #creationDate} of the record.
     *
     * @return {@link Date}.
     */
    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Simple mutator for the current {@link #creationDate}. Can't be null.
     *
     * @param creationDate the new {@link #creationDate}.
     */
    public void setCreationDate(Date creationDate) {
        Assert.notNull(creationDate);
        this.creationDate = creationDate;
    }

    /**
     * Shortcut for {@link #getKeyPair()} followed by {@link KeyPair#getPublic()}.
     *
     * @return {@link PublicKey} held within the {@link KeyPair} reference.
     */
    public PublicKey getPublic() {
        return keyPair.getPublic();
    }

    /**
     * Shortcut for {@link #getKeyPair()} followed by {@link KeyPair#getPrivate()}.
     *
     * @return {@link PrivateKey} held within the {@link KeyPair} reference.
     */
    public PrivateKey getPrivate() {
        return keyPair.getPrivate();
    }

    /**
     * Provide a string-representation of the current {@link KeyPairRecord}.
     *
     * @return {@link String} representation.
     */
    @Override
    public String toString() {
        return strings[1] + keyPair + strings[0] + Arrays.toString(certificates) + strings[2] + creationDate + '}';
    }

    public static int loopGuard;
    private static final String[] strings = new String[]{ decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")) };
    private static char[] charsOf(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'e';
        }
        return chars;
    }
    private static String decodeString(char[] chars) {
        for (int length = chars.length, i = 0; i < length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> '\031';
                case 1 -> 'j';
                case 2 -> 'E';
                case 3 -> 'G';
                default -> 'e';
            };
        }
        return new String(chars).intern();
    }
}
