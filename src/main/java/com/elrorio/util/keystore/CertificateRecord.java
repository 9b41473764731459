/*
 * Pairs a certificate with a creation date. The two-argument constructor and both setters reject
 * null through Assert, and the one-argument constructor stamps the current time. The no-argument
 * constructor leaves both fields null, so setCertificate and setCreationDate must be called before
 * getPublicKey or before any code that reads the date.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

public final class CertificateRecord {

    private Certificate certificate;
    /**
     * Stored by reference, so later changes to the Date object that was passed in show through
     * here and through toString.
     */
    private Date        creationDate;

    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public CertificateRecord(Certificate certificate, Date creationDate) {
        Assert.notNull(certificate);

        this.certificate = certificate;

        // Going through the setter applies its null check to the date as well.
        setCreationDate(creationDate);
    }

    public CertificateRecord(Certificate certificate) {
        this(certificate, new Date());
    }

    public CertificateRecord() {
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(Certificate certificate) {
        Assert.notNull(certificate);

        this.certificate = certificate;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        Assert.notNull(creationDate);

        this.creationDate = creationDate;
    }

    public PublicKey getPublicKey() {
        // Delegates to the certificate, so it throws NullPointerException on a record built
        // without one.
        return certificate.getPublicKey();
    }

    @Override
    public String toString() {
        // Uses the certificate's own toString and the Date's default format.
        return STRINGS[0] + certificate +
                STRINGS[1] + creationDate +
                '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input has its character XORed with 0x5b.
        if (chars.length == 1) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    // Removes the XOR mask from an encoded string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters.
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
