/*
 * Derives a symmetric key and an IV from a passphrase and the IV bytes taken from a key file, for
 * CipherFactory.Entry to use when it initialises a cipher. The passphrase is stored as bytes in a
 * fixed charset, and the IV is cloned on the way in and out so callers cannot change it. createKey
 * chains message digests of passphrase and IV until enough bytes exist, then trims them to the
 * requested size. createIv reuses the stored IV, trimmed or zero-padded to the cipher's block
 * size.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    private final byte[] passphraseBytes;
    private final byte[] ivBytes;


    public KeyFactory(String passphrase, byte[] iv) {
        Assert.notNull(passphrase);
        Assert.notNull(iv);


        try {
            // An unsupported charset becomes an unchecked RuntimeException, so construction never
            // throws a checked exception.
            this.passphraseBytes = passphrase.getBytes(charsetName);
            this.ivBytes = iv.clone();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        } 
    }


    public String getPassphrase() {
        try {
            return new String(passphraseBytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] getIv() {
        return ivBytes.clone();
    }


    public Key createKey(String cipherAlgorithm, int keySize) throws NoSuchAlgorithmException {
        Assert.isValidString(cipherAlgorithm);
        Assert.greater(keySize, 0L, decodedText);


        // keySize counts bytes: the buffer is rounded up to whole digest blocks, and SecretKeySpec
        // then takes the first keySize bytes.
        byte[] keyBytes = new byte[paddedLength(keySize)];
        MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);

        // each block hashes the previous digest, the passphrase and the IV
        for (int offset=0; offset<=keyBytes.length - hashLength; offset+=hashLength) {
            messageDigest.update(passphraseBytes);
            messageDigest.update(ivBytes);

            // digest() resets the MessageDigest, and the update after it feeds this block back in,
            // so block n+1 is the hash of block n, the passphrase and the IV. With keySize 24 the
            // buffer is 32 bytes: offsets 0 and 16 are filled and the last 8 bytes are dropped.
            byte[] digest = messageDigest.digest();
            // Each digest is copied whole at steps of hashLength, so the layout depends on the
            // digest output being exactly hashLength bytes long.
            System.arraycopy(digest, 0, keyBytes, offset, digest.length);
            messageDigest.update(digest, 0, digest.length);
        }

        return new SecretKeySpec(keyBytes, 0, keySize, cipherAlgorithm);
    }

    public byte[] createIv(int length) {
        Assert.greater(length, 0L, decodedText);


        byte[] result = new byte[length];
        // Example: with a stored IV of 16 bytes, length 8 yields its first 8 bytes, and length 24
        // yields the 16 bytes followed by 8 zeros.
        int l = Math.min(result.length, ivBytes.length);

        System.arraycopy(ivBytes, 0, result, 0, l);

        return result;
    }


    private int paddedLength(int length) {
        // Example: 24 becomes 32 and 10 becomes 16, because lengths below one digest are raised to
        // hashLength before rounding up.
        int l = length > hashLength ? length : hashLength;

        if (l % hashLength != 0) {
            l += hashLength - l % hashLength;
        }

        return l;
    }
    

    private static char[] toXorChars(String encode) {
        char[] chars = encode.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x1d;
        }

        return chars;
    }

    private static String decodeXor(char[] chars) {
        for (int i=0, l=chars.length; i<l; i++) {
            chars[i] ^= (char)(i % 5 == 0 ? 0x28 : i % 5 == 1 ? 0x69 : i % 5 == 2 ? 0x3d : i % 5 == 3 ? 0x5f : 0x1d);
        }
        return new String(chars).intern();
    }

    
    private static final String decodedText = decodeXor(toXorChars(""));
    private static final String charsetName = decodeXor(toXorChars(""));
    private static final String digestAlgorithm = decodeXor(toXorChars(""));
    private static final int hashLength = 16;
}
