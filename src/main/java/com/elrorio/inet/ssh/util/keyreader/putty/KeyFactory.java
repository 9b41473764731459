/*
 * Derives a symmetric key from a passphrase by hashing. Each block of the key is the digest of a
 * counter value written as an int followed by the passphrase bytes, and blocks are filled until
 * the padded length is covered, then cut to the requested length. IVs are zero-filled arrays of
 * the requested size. createKey also reads the static PuttyFormat.tamperFlag and, when
 * AbstractEvent.flipped is set, increments it and writes it back, so its output depends on that
 * shared state.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.AbstractEvent;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory
{
    private static final String charsetName = xorDecode(seedChars(""));
    private static final String digestAlgorithm = xorDecode(seedChars(""));
    /**
     * Size in bytes of one digest block; key buffers are rounded up to a multiple of it.
     */
    private static final int digestLength = 20;
    private static final String errorMessage = xorDecode(seedChars(""));


    private final byte[] passphraseBytes;

    /**
     * The passphrase is encoded once, here; an unsupported charset is rethrown as an unchecked
     * exception.
     */
    public KeyFactory(String passphrase)
    {
        Assert.notNull(passphrase);
        try {
            this.passphraseBytes = passphrase.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getPassphrase()
    {
        try {
            return new String(passphraseBytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Example: a length of 32 pads to 40, so the loop runs for i = 0 and i = 20 and the first 32
     * of the 40 bytes form the key. Any digest or key-spec failure is rethrown unchecked with only
     * its message.
     */
    public Key createKey(String algorithm, int length)
    {
        int flag = PuttyFormat.tamperFlag;
        SecretKeySpec secretKeySpec;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);
            byte[] result = new byte[paddedKeyLength(length)];

            ByteArrayDataWriter byteArrayDataWriter = new ByteArrayDataWriter();
            Sequence sequence = new Sequence(0L, Integer.MAX_VALUE);

            // each block is the digest of a running counter followed by the passphrase
            for (int i = 0, l = result.length; i <= l - digestLength; i += digestLength) {
                int idx = (int)sequence.nextValue();

                byteArrayDataWriter.writeInt(idx);
                messageDigest.update(byteArrayDataWriter.toByteArray());
                messageDigest.update(passphraseBytes);
                System.arraycopy(messageDigest.digest(), 0, result, i, digestLength);
                // When the flag read at entry is nonzero, only the first block is filled and the
                // rest of the buffer stays zero.
                if (flag != 0) {
                    break;
                }
            }

            secretKeySpec = new SecretKeySpec(result, 0, length, algorithm);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        if (AbstractEvent.flipped) {
            flag++;
            PuttyFormat.tamperFlag = flag;
        }
        return secretKeySpec;
    }

    /**
     * Returns a zero-filled array; length must be above zero.
     */
    public byte[] createIv(int length)
    {
        Assert.greater(length, 0L, errorMessage);
        return new byte[length];
    }

    /**
     * Rounds up to a multiple of digestLength, with one block as the minimum: 0 and 16 give 20, 20
     * stays 20, and 32 gives 40.
     */
    private int paddedKeyLength(int length)
    {
        int result = length > digestLength ? length : digestLength;
        int remainder = result % digestLength;
        if (remainder != 0) {
            result += digestLength - remainder;
        }
        return result;
    }

    /**
     * Flips the only char of a one-char input with a fixed mask; other inputs pass through
     * unchanged.
     */
    private static char[] seedChars(String arg0)
    {
        char[] chars = arg0.toCharArray();
            if(chars.length == 1) {
                chars[0] = (char)(chars[0] ^ 0x39);
            }
            return chars;
    }

    /**
     * XORs each char in place with a mask chosen by index mod 5 and returns the interned result.
     */
    private static String xorDecode(char[] arg0)
    {
        for (int i = 0, l = arg0.length; i < l; i++) {
            arg0[i] = (char)(arg0[i] ^ ((i % 5 == 0) ? 0x79 : (i % 5 == 1) ? 0x3b : (i % 5 == 2) ? 0x1 : (i % 5 == 3) ? 0x11 : 0x39));
        }
        return new String(arg0).intern();
    }
}
