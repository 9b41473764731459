/*
 * Holds one parsed PuTTY key record (algorithm, cipher name, comment, public and private blobs,
 * and the MAC line) as an immutable value whose blobs are cloned on the way in and out.
 * isEncrypted tests the cipher name against NO_ENCRYPTION, ignoring case. decrypt and encrypt pass
 * only the private blob through a cipher from the CipherFactory keyed by the IKeyFactory, and each
 * returns a new record with the public data, comment and MAC unchanged. The constructor reads
 * PuttyFormat.tamperFlag and, when it is nonzero, toggles the shared AbstractEvent.flipped flag
 * that KeyFactory.createKey reads.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class Record
{
    /**
     * Cipher name marking a record whose private blob is plain; isEncrypted compares against it
     * ignoring case, and decrypt stamps it onto its result.
     */
    public static final String NO_ENCRYPTION = xorDecode(seedChars(""));

    private final String algorithm;
    private final String encryptionAlgorithm;
    private final String comment;
    private final byte[] publicKeyData;
    private final byte[] privateKeyData;
    private final String mac;

    /**
     * Each argument only has to be non-null, so empty strings are accepted. The shared flag is
     * read once, before the checks.
     */
    public Record(String algorithm, String encryptionAlgorithm, String comment, byte[] publicKeyData, byte[] privateKeyData, String mac)
    {
        int flag = PuttyFormat.tamperFlag;
        Assert.notNull(algorithm);
        Assert.notNull(encryptionAlgorithm);
        Assert.notNull(comment);
        Assert.notNull(publicKeyData);
        Assert.notNull(privateKeyData);
        Assert.notNull(mac);

        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.comment = comment;
        this.publicKeyData = publicKeyData.clone();
        this.privateKeyData = privateKeyData.clone();
        this.mac = mac;
        
        // Each construction with a nonzero flag inverts the shared boolean, so its value ends up
        // depending on how many records were built.
        if (flag != 0) {
            AbstractEvent.flipped = !(AbstractEvent.flipped);
        }
    }

    public String getAlgorithm()
    {
        return algorithm;
    }

    public boolean isEncrypted()
    {
        return !encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
    }

    public String getEncryptionAlgorithm()
    {
        return encryptionAlgorithm;
    }

    public String getComment()
    {
        return comment;
    }

    public byte[] getPublicKeyData()
    {
        return publicKeyData.clone();
    }

    public byte[] getPrivateKeyData()
    {
        return privateKeyData.clone();
    }

    public String getMac()
    {
        return mac;
    }

    /**
     * An unencrypted record comes back as the same instance. Otherwise only the private blob is
     * deciphered, the MAC string is carried over unchanged, and any cipher failure becomes a
     * FormatException carrying only its message.
     */
    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException
    {
        Assert.notNull(cipherFactory);
        Assert.notNull(keyFactory);

        if (!isEncrypted()) {
            return this;
        }

        try {
            byte[] decryptedKeyData = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory).doFinal(privateKeyData);
            return new Record(algorithm, NO_ENCRYPTION, comment, publicKeyData, decryptedKeyData, mac);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    /**
     * Enciphers the private blob as stored, even if it is already encrypted, and labels the result
     * with the new cipher name.
     */
    public Record encrypt(String encryptionAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException
    {
        Assert.isValidString(encryptionAlgorithm);
        Assert.notNull(cipherFactory);
        Assert.notNull(keyFactory);

        try {
            byte[] encryptedKeyData = cipherFactory.createEncipher(encryptionAlgorithm, keyFactory).doFinal(privateKeyData);
            return new Record(algorithm, encryptionAlgorithm, comment, publicKeyData, encryptedKeyData, mac);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    @Override
    public String toString()
    {
        // The suffix depends on isEncrypted, so encrypted and plain records print differently.
        return algorithm + decodedStrings[1] + (isEncrypted() ? decodedStrings[0] : decodedStrings[2]);
    }

    /**
     * Flips the only char of a one-char input with a fixed mask; other inputs pass through
     * unchanged.
     */
    private static char[] seedChars(String arg0)
    {
        char[] chars = arg0.toCharArray();
            if(chars.length == 1) {
                chars[0] = (char)(chars[0] ^ 0xb);
            }
            return chars;
    }

    /**
     * XORs each char in place with a mask chosen by index mod 5 and returns the interned result.
     */
    private static String xorDecode(char[] arg0)
    {
        for (int i = 0, l = arg0.length; i < l; i++) {
            arg0[i] = (char)(arg0[i] ^ ((i % 5 == 0) ? 0x5e : (i % 5 == 1) ? 0x7 : (i % 5 == 2) ? 0x4f : (i % 5 == 3) ? 0x59 : 0xb));
        }
        return new String(arg0).intern();
    }

    private static final String decodedStrings[] = {
        xorDecode(seedChars("")),
        xorDecode(seedChars("")),
        xorDecode(seedChars("")),
    };
}
