/*
 * Wraps a caller's stream in the layers of an OpenPGP message, so that written bytes become
 * literal data, optionally signed, compressed or stored uncompressed, optionally encrypted to one
 * public key, and optionally ASCII-armored. The constructor builds the layers from the outermost
 * inward, each opened on the one before. When a private key is given, it also writes a one-pass
 * signature header ahead of the literal packet. Each write goes to the literal layer and also
 * updates the signature hash. close emits the signature and then closes the layers from the
 * innermost outward.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

public class EncryptingOutputStream extends OutputStream {

    /**
     * The caller's stream, or a buffered wrapper around it when armoring.
     */
    private final OutputStream outerStream;
    /**
     * Same object as outerStream when armor is off.
     */
    private final OutputStream armorStream;
    /**
     * Same object as armorStream when no public key was given.
     */
    private final OutputStream encryptionStream;
    private final OutputStream compressionStream;
    private final OutputStream literalStream;
    /**
     * Null when no private key was given; the update and finish helpers check for this.
     */
    private final PGPSignatureGenerator signatureGenerator;
    
    /**
     * fileName, length and date go into the literal packet header; keyAlgorithm and hashAlgorithm
     * are OpenPGP tags. The order matters: the one-pass signature header is written to
     * compressionStream before the literal generator opens on it, so a reader meets the header
     * first.
     */
    public EncryptingOutputStream(OutputStream out, int symmetricAlgorithm, PGPPublicKey publicKey, PGPPrivateKey privateKey, int keyAlgorithm, int hashAlgorithm, String signerUserID, String fileName, long length, Date date, boolean withIntegrityCheck, boolean compress, boolean armor) throws Exception {
        Assert.notNull(out);
        this.outerStream  = armor ? new BufferedOutputStream(out)    : out;
        this.armorStream = armor ? new ArmoredOutputStream(outerStream) : outerStream;
        this.encryptionStream = createEncryptionLayer(armorStream, symmetricAlgorithm, publicKey, withIntegrityCheck);
        this.compressionStream = createCompressionLayer(encryptionStream, compress);
        this.signatureGenerator = createSignatureLayer(compressionStream, privateKey, keyAlgorithm, hashAlgorithm, signerUserID);
        this.literalStream = new PGPLiteralDataGenerator().open(compressionStream, PGPLiteralData.BINARY, fileName, length, date);
    }

    @Override
    public void write(int b) throws IOException {
        literalStream.write(b);
        try {
            updateSignature(b);
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) throws IOException {
        literalStream.write(buf, off, len);
        try {
            updateSignature(buf, off, len);
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            finishSignature();
        } catch (Exception e) {
            throw wrapException(e);
        } finally {
            IOTools.close(literalStream);
            IOTools.close(compressionStream);
            IOTools.close(encryptionStream);
            IOTools.close(armorStream);
            IOTools.close(outerStream);
        }
    }

    /**
     * OutputStream methods may only throw IOException, so the message is kept and the original
     * exception is attached as the cause.
     */
    private IOException wrapException(Exception e) {
        IOException ioException = new IOException(e.getMessage());
        ioException.initCause(e);
        return ioException;
    }

    /**
     * With no public key, out is returned unencrypted. Otherwise a new SecureRandom feeds
     * session-key generation, and opening with a 1024-byte buffer makes Bouncy Castle write
     * partial-length packets, so the total size need not be known in advance.
     */
    private OutputStream createEncryptionLayer(OutputStream out, int symmetricAlgorithm, PGPPublicKey publicKey, boolean withIntegrityCheck) throws Exception {
        if (publicKey == null) {
            return out;
        } else {
            PGPEncryptedDataGenerator dataGenerator = new PGPEncryptedDataGenerator(symmetricAlgorithm, withIntegrityCheck, new SecureRandom(), providerName);
            dataGenerator.addMethod(publicKey);
            return dataGenerator.open(out, new byte[1024]);
        }
    }

    /**
     * A compressed-data packet is always written; when compress is false it uses the UNCOMPRESSED
     * algorithm, so the packet nesting is the same either way. The buffer gathers small writes
     * before they reach the generator.
     */
    private OutputStream createCompressionLayer(OutputStream out, boolean compress) throws Exception {
        int algorithm = compress ? PGPCompressedData.ZIP : PGPCompressedData.UNCOMPRESSED;
        return new BufferedOutputStream(new PGPCompressedDataGenerator(algorithm).open(out));
    }

    /**
     * Returns null without a private key. Otherwise the signature is for a binary document, and a
     * non-null signer user ID goes in as a non-critical hashed subpacket. The one-pass header,
     * marked not nested, is encoded to out immediately.
     */
    private PGPSignatureGenerator createSignatureLayer(OutputStream out, PGPPrivateKey privateKey, int keyAlgorithm, int hashAlgorithm, String signerUserID) throws Exception {
        if (privateKey == null) {
            return null;
        } else {
            PGPSignatureGenerator signatureGenerator = new PGPSignatureGenerator(keyAlgorithm, hashAlgorithm, providerName);
            signatureGenerator.initSign(PGPSignature.BINARY_DOCUMENT, privateKey);
            if (signerUserID != null) {
                PGPSignatureSubpacketGenerator generator = new PGPSignatureSubpacketGenerator();
                generator.setSignerUserID(false, signerUserID);
                signatureGenerator.setHashedSubpackets(generator.generate());
            }
            signatureGenerator.generateOnePassVersion(false).encode(out);
            return signatureGenerator;
        }
    }

    /**
     * Does nothing when the stream is not signing.
     */
    private void updateSignature(int b) throws Exception {
        if (signatureGenerator != null) {
            signatureGenerator.update((byte)b);
        }
    }

    private void updateSignature(byte[] buf, int off, int len) throws Exception {
        if (signatureGenerator != null) {
            signatureGenerator.update(buf, off, len);
        }
    }

    /**
     * Computes the final signature over every byte hashed so far and encodes it, so it has to run
     * before the literal layer is closed.
     */
    private void finishSignature() throws Exception {
        if (signatureGenerator != null) {
            signatureGenerator.generate().encode(literalStream);
        }
    }

    // Helpers that decode the obfuscated string constants.
    private static char[] toChars(String text) {
        // Only a one-character input is XORed with a fixed mask; any other length comes back
        // unchanged.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5, so five keys repeat along
     * the array; the resulting string is interned.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char current = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[index] = (char) (current ^ key);
        }
        return new String(chars).intern();
    }


    /**
     * JCA provider name handed to the encrypted-data and signature generators.
     */
    private static final String providerName = decode(toChars(""));

}
