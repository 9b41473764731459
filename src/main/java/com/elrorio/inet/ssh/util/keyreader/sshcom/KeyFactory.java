/*
 * Turns a passphrase into cipher key material and supplies initialization vectors. The passphrase
 * is stored as bytes in a fixed charset. createKey stretches it by repeated digests into a buffer
 * of whole 16-byte blocks and takes the requested key length from the front. createIv returns a
 * fresh zero-filled array of the requested length.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

/*
 *  KeyFactory
 *  com.elrorio.inet.ssh.util.keyreader.sshcom
 *
 */
public class KeyFactory implements IKeyFactory {
    private static final String digestAlgorithm = xorDecode(toXorChars("")); // NON-NLS
    private static final int blockSize = 16;
    private static final String charset = xorDecode(toXorChars("")); // NON-NLS
    private final byte[] passphrase;
    private static final String lengthError = xorDecode(toXorChars(""));

    public KeyFactory(String passphrase) {
        Assert.notNull(passphrase);
        try {
            // The passphrase is held only as encoded bytes, and getPassphrase decodes them with
            // the same charset.
            this.passphrase = passphrase.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getPassphrase() {
        try {
            return new String(passphrase, charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public Key createKey(String algorithm, int size) {
        int check = SSHComFormat.counter;
        try {
            // Any failure here, such as an unknown digest name or a digest shorter than 16 bytes,
            // is rethrown as RuntimeException with only the original message.
            MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
            byte[] keyData = new byte[roundUpToBlock(size)];
            // Each round hashes the passphrase followed by every key byte produced so far, and
            // copies 16 digest bytes into the next block. digest() resets the digest, so rounds
            // share no state. For size 24 the buffer is 32 bytes: block 0 is H(passphrase) and
            // block 1 is H(passphrase + block 0).
            for (int i = 0, rem = keyData.length - blockSize; i <= rem; i += blockSize) {
                digest.update(passphrase);
                digest.update(keyData, 0, i);
                System.arraycopy(digest.digest(), 0, keyData, i, blockSize); // append the next digest block
                if (check != 0) {
                    break;
                }
            }
            // Only the first size bytes become the key, so padding from the last block is dropped:
            // size 24 keeps 24 of 32.
            return new SecretKeySpec(keyData, 0, size, algorithm);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] createIv(int size) {
        // The length must be positive, and each call gets its own newly allocated array.
        Assert.greater(size, 0L, lengthError);
        return new byte[size]; // zeroed bytes
    }

    private int roundUpToBlock(int n) {
        // Rounds up to a multiple of 16, with a minimum of one block: 0 and 16 give 16, while 17
        // and 24 give 32.
        int size = n > blockSize ? n : blockSize;
        int rem = size % blockSize;
        if (rem != 0) {
            size += blockSize - rem; // pad to block size
        }
        return size;
    }

    // helpers that decode the XOR-obfuscated string constants
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 67);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 1 :
                    i % 5 == 1 ? 70 :
                            i % 5 == 2 ? 120 :
                                    i % 5 == 3 ? 43 : 67));
        }
        return new String(chars).intern();
    }
}
