package com.elrorio;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.security.GeneralSecurityException;

/**
 * Enciphers and deciphers single 8-byte blocks with Blowfish under a key.
 */
public class BlockCipher {
    /**
     * Separate ciphers for each direction avoid re-initialising between calls. Cipher instances
     * hold state, so one BlockCipher must not be used from several threads at once.
     */
    private final Cipher encryptor;
    private final Cipher decryptor;

    /**
     * An unusable key length or algorithm surfaces as IllegalArgumentException.
     */
    public BlockCipher(byte[] key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(key, "Blowfish");
            // With ECB and NoPadding, each call handles exactly one block, and the input must hold
            // blockSize bytes from the offset.
            encryptor = Cipher.getInstance("Blowfish/ECB/NoPadding");
            encryptor.init(Cipher.ENCRYPT_MODE, spec);
            decryptor = Cipher.getInstance("Blowfish/ECB/NoPadding");
            decryptor.init(Cipher.DECRYPT_MODE, spec);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public int blockSize() {
        return encryptor.getBlockSize();
    }

    public void encryptBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        run(encryptor, in, inOffset, out, outOffset);
    }

    public void decryptBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        run(decryptor, in, inOffset, out, outOffset);
    }

    private void run(Cipher cipher, byte[] in, int inOffset, byte[] out, int outOffset) {
        try {
            // doFinal resets the cipher, so each block is enciphered on its own with no chaining.
            cipher.doFinal(in, inOffset, blockSize(), out, outOffset);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
