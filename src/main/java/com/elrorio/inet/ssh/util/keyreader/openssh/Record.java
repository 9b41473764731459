/*
 * Holds one parsed key record (algorithm name, proc type, cipher name, IV and key bytes) as an
 * immutable value, and makes decrypted or encrypted copies of it through a CipherFactory and an
 * IKeyFactory. The byte arrays are cloned on the way in and on the way out, so callers can't
 * change a record after it is built. isEncrypted compares the cipher name with NO_ENCRYPTION,
 * ignoring case. decrypt returns this when that test is false and otherwise builds a new record
 * marked NO_ENCRYPTION, while encrypt always builds a new record under the given cipher name.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;

public class Record
{
    /**
     * Cipher name marking a record whose key bytes are plain; isEncrypted compares against it
     * ignoring case, and decrypt stamps it onto its result.
     */
    public static final String NO_ENCRYPTION = xorDecode(seedChars(""));

    private final String algorithm;
    private final String procType;
    private final String encryptionAlgorithm;
    private final byte[] iv;
    private final byte[] keyPairData;

    /**
     * algorithm and encryptionAlgorithm must pass isValidString, while procType and the two arrays
     * need only be non-null; the arrays are cloned so later edits by the caller don't reach the
     * record.
     */
    public Record(String algorithm, String procType, String encryptionAlgorithm, byte[] iv, byte[] keyPairData)
    {
        Assert.isValidString(algorithm);
        Assert.notNull(procType);
        Assert.isValidString(encryptionAlgorithm);
        Assert.notNull(iv);
        Assert.notNull(keyPairData);

        this.algorithm = algorithm;
        this.procType = procType;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.iv = iv.clone();
        this.keyPairData = keyPairData.clone();
    }

    public String getAlgorithm()
    {
        return algorithm;
    }

    public String getProcType()
    {
        return procType;
    }

    public boolean isEncrypted()
    {
        return !encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
    }

    public String getEncryptionAlgorithm()
    {
        return encryptionAlgorithm;
    }

    public byte[] getIv()
    {
        return iv.clone();
    }

    public byte[] getKeyPairData()
    {
        return keyPairData.clone();
    }

    /**
     * An unencrypted record comes back as the same instance, not a copy. Otherwise the decipher is
     * chosen by encryptionAlgorithm with keys from keyFactory, the stored iv is passed on
     * unchanged, and any failure becomes a FormatException carrying only the cause's message.
     */
    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException
    {
        Assert.notNull(cipherFactory);
        Assert.notNull(keyFactory);

        if (!isEncrypted()) {
            return this;
        }

        try {
            byte[] decryptedBytes = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
            return new Record(algorithm, procType, NO_ENCRYPTION, iv, decryptedBytes);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    /**
     * Runs the cipher over keyPairData as stored, without checking isEncrypted, so encrypting an
     * already encrypted record layers a second cipher over it.
     */
    public Record encrypt(String encryptionAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException
    {
        Assert.isValidString(encryptionAlgorithm);
        Assert.notNull(cipherFactory);
        Assert.notNull(keyFactory);

        try {
            byte[] encryptedBytes = cipherFactory.createEncipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
            return new Record(algorithm, procType, encryptionAlgorithm, iv, encryptedBytes);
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
     * Flips the only char of a one-char input with a fixed mask before xorDecode; empty and longer
     * inputs pass through unchanged.
     */
    private static char[] seedChars(String arg0)
    {
        char[] chars = arg0.toCharArray();
            if(chars.length == 1) {
                chars[0] = (char)(chars[0] ^ 0x4a);
            }
            return chars;
    }

    /**
     * XORs each char in place with a mask picked by index mod 5, then interns the result so equal
     * texts share one String instance.
     */
    private static String xorDecode(char[] arg0)
    {
        for (int i = 0, l = arg0.length; i < l; i++) {
            arg0[i] = (char)(arg0[i] ^ ((i % 5 == 0) ? 0x3f : (i % 5 == 1) ? 0x25 : (i % 5 == 2) ? 0x33 : (i % 5 == 3) ? 0x3b : 0x4a));
        }
        return new String(arg0).intern();
    }

    private static final String decodedStrings[] = {
        xorDecode(seedChars("")),
        xorDecode(seedChars("")),
        xorDecode(seedChars("")),
    };
}
