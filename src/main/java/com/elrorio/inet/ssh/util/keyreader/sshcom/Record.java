/*
 * Holds one parsed key file: the key algorithm name, the encryption algorithm name, the header
 * comments and the key bytes. decrypt and encrypt return new records rather than changing this
 * one. The constructor and getKeyPairData copy the map and byte array, so a caller's later edits
 * do not reach a record. The format classes build a record while parsing, decrypt it with a
 * passphrase-based key factory, and then read its key bytes.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 *  Record
 *  com.elrorio.inet.ssh.util.keyreader.sshcom
 *
 */

public class Record {
    /**
     * Encryption name that marks the key bytes as plain. isEncrypted compares against it ignoring
     * case, and decrypt stamps it on its result.
     */
    public static final String NO_ENCRYPTION = xorDecode(toXorChars(""));
    private final String algorithm;
    private final String encryptionAlgorithm;
    private final Map comments;
    private final byte[] keyPairData;
    private static final String[] labels = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public Record(String algorithm, String encryptionAlgorithm, Map comments, byte[] keyPairData) {
        Assert.notNull(algorithm);
        Assert.notNull(encryptionAlgorithm);
        Assert.notNull(comments);
        Assert.notNull(keyPairData);
        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        // The map is copied, so later changes to the caller's map do not reach this record.
        this.comments = new HashMap(comments);
        // Cloned so the record owns its bytes, independent of the caller's array.
        this.keyPairData = keyPairData.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isEncrypted() {
        // Any other name counts as encrypted, so a record with an unrecognised name is still
        // handed to the cipher factory on decrypt.
        return !encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getComment(String name) {
        // Returns null for a name not present in the header.
        return (String) comments.get(name);
    }

    public Iterator comments() {
        return comments.keySet().iterator();
    }

    public byte[] getKeyPairData() {
        // Returns a copy, so callers that edit the array do not change the record.
        return keyPairData.clone();
    }

    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Assert.notNull(cipherFactory);
        Assert.notNull(keyFactory);
        // A plain record is returned as is, so decrypting twice has no further effect.
        if (!isEncrypted()) {
            return this;
        }
        try {
            // The whole key block is deciphered in one doFinal call, using the cipher and key the
            // factories give for this record's encryption name. Any failure becomes a
            // FormatException carrying the original message.
            byte[] decryptedKeyPairData = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
            return new Record(algorithm, NO_ENCRYPTION, comments, decryptedKeyPairData);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    public Record encrypt(String encryptionAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Assert.isValidString(encryptionAlgorithm);
        Assert.notNull(cipherFactory);
        Assert.notNull(keyFactory);
        try {
            // Encrypts the key bytes as they stand, even if this record is already encrypted, and
            // labels the result with the new name.
            byte[] encryptedKeyPairData = cipherFactory.createEncipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
            return new Record(algorithm, encryptionAlgorithm, comments, encryptedKeyPairData);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        // Joins the algorithm name, one fixed label, and a second label chosen by whether the
        // record is encrypted.
        return algorithm + labels[2] + (isEncrypted() ? labels[0] : labels[1]);
    }

    // helpers that decode the XOR-obfuscated string constants
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 24);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 77 :
                    i % 5 == 1 ? 54 :
                            i % 5 == 2 ? 106 :
                                    i % 5 == 3 ? 10 : 24));
        }
        return new String(chars).intern();
    }
}
