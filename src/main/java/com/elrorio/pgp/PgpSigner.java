/*
 * Produces detached OpenPGP signatures over data with one private key. process creates a generator
 * for a binary document, feeds it every byte of the input, then generates the signature packet and
 * encodes it into a byte array, armored or not. The steps are separate protected methods, so a
 * subclass can replace one of them while process keeps their order.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

public class PgpSigner implements Signer {

    /**
     * privateKey must not be null. signerUserID may be null, which leaves out the signer user ID
     * subpacket.
     */
    public PgpSigner(PGPPrivateKey privateKey, int keyAlgorithm, int hashAlgorithm, String signerUserID) {
        Assert.notNull(privateKey);
        this.privateKey = privateKey;
        this.keyAlgorithm = keyAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
        this.signerUserID = signerUserID;
    }

    /**
     * Reads the input to its end and does not close it. Any failure, including a read error,
     * becomes an IOException with no message and no cause.
     */
    public byte[] process(InputStream data, boolean armor) throws IOException {
        try {
            PGPSignatureGenerator signatureGenerator = createSignatureGenerator();
            feedSignatureGenerator(data, signatureGenerator);
            return encodeSignature(signatureGenerator, armor);
        } catch (Exception ignore) {
            throw new IOException();
        }
    }

    /**
     * Wraps the array in a stream, so both overloads share one path.
     */
    public byte[] process(byte[] data, boolean armor) throws IOException {
        return process(new ByteArrayInputStream(data), armor);
    }

    /**
     * A non-null signer user ID goes in as a non-critical hashed subpacket, so the signature
     * covers it.
     */
    protected PGPSignatureGenerator createSignatureGenerator() throws NoSuchAlgorithmException, NoSuchProviderException, PGPException {
        PGPSignatureGenerator signatureGenerator =
                new PGPSignatureGenerator(keyAlgorithm, hashAlgorithm, providerName);
        signatureGenerator.initSign(PGPSignature.BINARY_DOCUMENT, privateKey);
        if (signerUserID != null) {
            PGPSignatureSubpacketGenerator signatureSubpacketGenerator = new PGPSignatureSubpacketGenerator();
            signatureSubpacketGenerator.setSignerUserID(false, signerUserID);
            signatureGenerator.setHashedSubpackets(signatureSubpacketGenerator.generate());
        }
        return signatureGenerator;
    }

    /**
     * Reads and hashes one byte per read() call until it returns -1, so an unbuffered stream costs
     * one read call per byte.
     */
    protected void feedSignatureGenerator(InputStream data, PGPSignatureGenerator signatureGenerator)
            throws IOException, SignatureException {

        int c;
        while ((c = data.read()) != -1) {
            signatureGenerator.update((byte) c);
        }
    }

    /**
     * Closing the BCPGOutputStream also closes the armor wrapper, which writes the armor footer
     * before the bytes are taken. With armor false, the raw packet bytes are returned.
     */
    protected byte[] encodeSignature(PGPSignatureGenerator signatureGenerator, boolean armor) throws Exception {
        ByteArrayOutputStream encodedSignature = new ByteArrayOutputStream();
        BCPGOutputStream signatureOutputStream = new BCPGOutputStream(
                armor ? new ArmoredOutputStream(encodedSignature) : encodedSignature);
        PGPSignature signature = signatureGenerator.generate();
        signature.encode(signatureOutputStream);
        IOTools.close(signatureOutputStream);
        return encodedSignature.toByteArray();
    }

    // Helpers that decode the obfuscated string constants.
    private static char[] toChars(String text) {
        // Only a one-character input is XORed with a fixed mask; any other length comes back
        // unchanged.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xf;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys, picked by index modulo 5, and returns
     * the interned string.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char current = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[index] = (char) (current ^ key);
        }
        return new String(chars).intern();
    }


    private final PGPPrivateKey privateKey;
    private final int keyAlgorithm;
    private final int hashAlgorithm;
    private final String signerUserID;

    /**
     * JCA provider name passed to the signature generator.
     */
    private static final String providerName = decode(toChars(""));

}
