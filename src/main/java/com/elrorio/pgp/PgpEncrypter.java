/*
 * Encrypts, and optionally signs, data held in files, byte arrays or streams. Every form goes
 * through encryptStream, which copies the input into a new EncryptingOutputStream configured with
 * this object's settings. Because each call builds a new stream, one instance can serve many
 * calls. Failures of any type come back wrapped in EncryptionException.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;

public class PgpEncrypter implements Encrypter {

    /**
     * publicKey or privateKey may be null to skip encryption or signing. signerUserID must not be
     * null, although it is only used when privateKey is non-null.
     */
    public PgpEncrypter(PGPPublicKey publicKey, int symmetricAlgorithm, PGPPrivateKey privateKey, int keyAlgorithm, int hashAlgorithm, String signerUserID, boolean withIntegrityCheck, boolean compress, boolean armor) {
        this.publicKey = publicKey;
        this.symmetricAlgorithm = symmetricAlgorithm;
        this.privateKey = privateKey;
        this.keyAlgorithm = keyAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
        Assert.notNull(signerUserID);
        this.signerUserID = signerUserID;
        this.withIntegrityCheck = withIntegrityCheck;
        this.compress = compress;
        this.armor = armor;
    }

    /**
     * The source file's name becomes the literal-data file name. Both files are closed in finally,
     * whatever happens.
     */
    public void encrypt(File source, File destination) throws EncryptionException {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(destination);
            encryptStream(in, out, source.getName());
        } catch (Exception e) {
            throw new EncryptionException(e);
        } finally {
            IOTools.close(in);
            IOTools.close(out);
        }
    }

    /**
     * The output buffer holds the whole encrypted message; defaultFileName is used as the literal
     * name because there is no file.
     */
    public byte[] encrypt(byte[] source) throws EncryptionException {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(source);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            encryptStream(in, out, defaultFileName);
            return out.toByteArray();
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

    /**
     * destination becomes the innermost stream wrapped by EncryptingOutputStream, whose close also
     * closes its outermost layer.
     */
    public void encrypt(InputStream source, OutputStream destination) throws EncryptionException {
        try {
            encryptStream(source, destination, defaultFileName);
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

    /**
     * The literal packet's length is whatever in.available() reports at this moment, and its date
     * is the current time. Closing after the copy is what writes the trailing signature and
     * finishes the packet layers.
     */
    protected void encryptStream(InputStream in, OutputStream out, String fileName) throws Exception {
        EncryptingOutputStream encryptingOutputStream = new EncryptingOutputStream(out, symmetricAlgorithm, publicKey, privateKey, keyAlgorithm, hashAlgorithm, signerUserID, fileName, in.available(), new Date(), withIntegrityCheck, compress, armor);
        IOTools.copy(in, encryptingOutputStream);
        IOTools.close(encryptingOutputStream);
    }

    // Helpers that decode the obfuscated string constants.
    private static char[] toChars(String text) {
        // Only a one-character input is XORed with a fixed mask; any other length comes back
        // unchanged.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys, picked by index modulo 5, and interns
     * the result.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char current = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[index] = (char) (current ^ key);
        }
        return new String(chars).intern();
    }


    /**
     * Settings shared by every encryption call; they are passed unchanged to each
     * EncryptingOutputStream.
     */
    private final PGPPublicKey publicKey;
    private final int symmetricAlgorithm;
    private final PGPPrivateKey privateKey;
    private final int keyAlgorithm;
    private final int hashAlgorithm;
    private final String signerUserID;
    private final boolean withIntegrityCheck;
    private final boolean compress;
    private final boolean armor;

    /**
     * Literal-data file name for input that does not come from a file.
     */
    private static final String defaultFileName = decode(toChars(""));

}
