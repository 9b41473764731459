/*
 * Certifies a public key with a private key, building a positive-certification signature with
 * SHA-1 and an empty set of hashed subpackets. sign attaches that signature to the key's first
 * user ID and returns the key object that addCertification produces. Any failure is wrapped in
 * SignException.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketVector;
import org.bouncycastle.openpgp.PGPUtil;

public class PgpKeySigner implements KeySigner {

    /**
     * privateKey must not be null; keyAlgorithm is that key's OpenPGP algorithm tag.
     */
    public PgpKeySigner(PGPPrivateKey privateKey, int keyAlgorithm) {
        Assert.notNull(privateKey);
        this.privateKey = privateKey;
        this.keyAlgorithm = keyAlgorithm;
    }

    /**
     * Uses only the first user ID returned by getUserIDs, so other user IDs stay uncertified. A
     * key with no user IDs fails in next() and is reported as SignException.
     */
    public PGPPublicKey sign(PGPPublicKey publicKey) throws SignException {
        try {
            PGPSignatureGenerator signatureGenerator = createSignatureGenerator();
            PGPSignature signature = signatureGenerator.generate();
            return PGPPublicKey.addCertification(publicKey, publicKey.getUserIDs().next().toString(), signature );
        } catch(Exception e) {
            throw new SignException(e);
        }
    }

    /**
     * The hash is fixed at SHA-1 and does not follow the factory's hash setting.
     */
    private PGPSignatureGenerator createSignatureGenerator() throws Exception {
        PGPSignatureGenerator signatureGenerator = new PGPSignatureGenerator(keyAlgorithm, PGPUtil.SHA1, providerName);
        signatureGenerator.initSign(PGPSignature.POSITIVE_CERTIFICATION, privateKey);
        signatureGenerator.setHashedSubpackets(createSubpackets());
        return signatureGenerator;
    }

    /**
     * The generator is given no subpackets, so the returned vector is empty.
     */
    private PGPSignatureSubpacketVector createSubpackets() {
        PGPSignatureSubpacketGenerator generator = new PGPSignatureSubpacketGenerator();
        return generator.generate();
    }

    // Helpers that decode the obfuscated string constants.
    private static char[] toChars(String text) {
        // Only a one-character input is XORed with a fixed mask; any other length comes back
        // unchanged.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5, then interns the result.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char current = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[index] = (char) (current ^ key);
        }
        return new String(chars).intern();
    }

    
    private final PGPPrivateKey privateKey;
    private final int keyAlgorithm;

    /**
     * JCA provider name passed to the signature generator.
     */
    private static final String providerName = decode(toChars(""));

}
