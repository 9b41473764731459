/*
 * Decrypts OpenPGP data by reading it through a DecryptingInputStream built from a secret key
 * ring, a passphrase and a public key ring, and copying the plain bytes out. The file and
 * byte-array forms open matching streams and delegate to the stream form, so all three share one
 * path and report failures as DecryptionException.
 */
package com.elrorio.pgp;

import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PgpDecrypter implements Decrypter {

    /**
     * The rings and the passphrase array are stored as given, without checks; they are only used
     * when a decrypt call builds its stream.
     */
    public PgpDecrypter(PGPSecretKeyRing secretKeyRing, char[] passphrase, PGPPublicKeyRing publicKeyRing) {
        this.secretKeyRing = secretKeyRing;
        this.passphrase = passphrase;
        this.publicKeyRing = publicKeyRing;
    }

    /**
     * Both files are closed in finally, even when opening the destination or decrypting fails. The
     * destination may already exist, or be partly written, when an exception is thrown.
     */
    public void decrypt(File source, File destination) throws DecryptionException {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(destination);
            decrypt(in, out);
        } catch (Exception e) {
            throw new DecryptionException(e);
        } finally {
            IOTools.close(in);
            IOTools.close(out);
        }
    }

    /**
     * The whole plain text is collected in memory before it is returned.
     */
    public byte[] decrypt(byte[] source) throws DecryptionException {
        try {
            ByteArrayInputStream byteOut = new ByteArrayInputStream(source);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            decrypt(byteOut, out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new DecryptionException(e);
        }
    }

    /**
     * Each call builds a new decrypting stream, so an instance can be reused. The destination is
     * left open for the caller, and only the decrypting stream is closed after the copy.
     */
    public void decrypt(InputStream source, OutputStream destination) throws DecryptionException {
        DecryptingInputStream in = null;
        try {
            in = new DecryptingInputStream(source, secretKeyRing, passphrase, publicKeyRing);
            IOTools.copy(in, destination);
            IOTools.close(in);
        } catch (IOException e) {
            throw new DecryptionException(e);
        }
    }


    private final PGPSecretKeyRing secretKeyRing;
    private final char[] passphrase;
    private final PGPPublicKeyRing publicKeyRing;

}
