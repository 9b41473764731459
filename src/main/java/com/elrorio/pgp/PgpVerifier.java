/*
 * Checks a detached OpenPGP signature against data, using keys from one public key ring.
 * parseSignature decodes the signature bytes, armored or binary, unwraps a compressed packet if
 * there is one, and takes the first signature. It then initialises that signature with the ring
 * key whose ID matches. process hashes the data byte by byte and calls verify, reporting a
 * mismatch or any other failure as an IOException.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

public class PgpVerifier implements Verifier {

    /**
     * The ring must not be null, because every verification looks up its key here.
     */
    public PgpVerifier(PGPPublicKeyRing publicKeyRing) {
        Assert.notNull(publicKeyRing);
        this.publicKeyRing = publicKeyRing;
    }

    /**
     * A false verify throws an IOException with the failure message. The same catch then passes
     * it, like every other exception, through IOTools.ioException. The data stream is read to its
     * end and not closed.
     */
    public void process(InputStream data, byte[] signature) throws IOException {
        try {
            PGPSignature pgpSignature = parseSignature(signature);
            int c;
            while ((c = data.read()) >= 0) {
                pgpSignature.update((byte) c);
            }
            if(!pgpSignature.verify()) {
                throw new IOException(messages[SIGNATURE_VERIFICATION_FAILED]);
            }
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * Wraps the array in a stream, so both overloads share one path.
     */
    public void process(byte[] data, byte[] signature) throws IOException {
        process(new ByteArrayInputStream(data), signature);
    }

    /**
     * getDecoderStream accepts armored or binary input. If the first object is compressed data,
     * the signature list is read from inside it; any other object that is not a signature list
     * fails the cast with ClassCastException. Only the first signature in the list is checked.
     */
    protected PGPSignature parseSignature(byte[] signature) throws Exception {
        Object signatureObject = new PGPObjectFactory(PGPUtil.getDecoderStream(new ByteArrayInputStream(signature))).nextObject();
        PGPSignatureList signatureList =
                (signatureObject instanceof PGPCompressedData) ?
                        (PGPSignatureList) new PGPObjectFactory(((PGPCompressedData)signatureObject).getDataStream()).nextObject() :
                        (PGPSignatureList) signatureObject;
        PGPSignature pgpSignature = signatureList.get(0);
        pgpSignature.initVerify(publicKeyRing.getPublicKey(pgpSignature.getKeyID()), messages[SECURITY_PROVIDER]);
        return pgpSignature;
    }

    // Helpers that decode the obfuscated string constants.
    private static char[] toChars(String text) {
        // Only a one-character input is XORed with a fixed mask; any other length comes back
        // unchanged.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5, so five keys repeat along
     * the array; the result is interned.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char current = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[index] = (char) (current ^ key);
        }
        return new String(chars).intern();
    }


    private final PGPPublicKeyRing publicKeyRing;

    /**
     * Indexed by the two constants below: a verification-failure message and the JCA provider name
     * used by initVerify.
     */
    private static final String[] messages = {decode(toChars("")), decode(toChars(""))};
    private static final int SIGNATURE_VERIFICATION_FAILED = 0;
    private static final int SECURITY_PROVIDER = 1;

}
