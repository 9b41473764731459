/*
 * Builds the encrypt, decrypt, sign, verify and key-signing objects over the Bouncy Castle OpenPGP
 * API. Each object gets the symmetric cipher and hash algorithm tags fixed when the factory is
 * constructed. For operations that sign, algorithmId maps the private key's algorithm name to an
 * OpenPGP public-key algorithm tag. Initialising the class registers the Bouncy Castle security
 * provider in a static block.
 */
package com.elrorio.pgp;

import java.security.Security;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class BouncyCastlePgpFactory implements PgpFactory {

    /**
     * Both arguments are OpenPGP algorithm tag numbers. They are stored without checks, so an
     * unsupported tag only fails when an encrypter or signer built from this factory is used.
     */
    public BouncyCastlePgpFactory(int symmetricAlgorithm, int hashAlgorithm) {
        this.symmetricAlgorithm = symmetricAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
    }

    /**
     * Defaults to CAST5 as the session cipher and SHA-1 as the signature hash.
     */
    public BouncyCastlePgpFactory() {
        this(SymmetricKeyAlgorithmTags.CAST5, HashAlgorithmTags.SHA1);
    }

    /**
     * privateKey may be null: the key algorithm passed on is then 0 and the encrypter does not
     * sign. PgpEncrypter's constructor rejects a null signerUserID even in that case.
     */
    public Encrypter createEncrypter(PGPPublicKey publicKey, PGPPrivateKey privateKey, String signerUserID, boolean withIntegrityCheck, boolean compress, boolean armor) {
        return new PgpEncrypter(publicKey, symmetricAlgorithm,
                                privateKey, privateKey != null ? algorithmId(privateKey.getKey().getAlgorithm()) : 0,
								hashAlgorithm, signerUserID,
								withIntegrityCheck, compress, armor);
    }

    public Decrypter createDecrypter(PGPSecretKeyRing secretKeyRing, char[] passPhrase, PGPPublicKeyRing publicKeyRing) {
        return new PgpDecrypter(secretKeyRing, passPhrase, publicKeyRing);
    }

    /**
     * privateKey must not be null, because its algorithm is read here before PgpSigner's own null
     * check runs.
     */
    public Signer createSigner(PGPPrivateKey privateKey, String signerUserID) {
        return new PgpSigner(privateKey, algorithmId(privateKey.getKey().getAlgorithm()), hashAlgorithm, signerUserID);
    }

    public Verifier createVerifier(PGPPublicKeyRing publicKeyRing) {
        return new PgpVerifier(publicKeyRing);
    }

    /**
     * As with createSigner, the private key's algorithm is read here, so a null key fails before
     * PgpKeySigner's Assert.
     */
    public KeySigner createKeySigner(PGPPrivateKey privateKey) throws CreationException {
        return new PgpKeySigner(privateKey, algorithmId(privateKey.getKey().getAlgorithm()));
    }

    /**
     * Compares the name case-insensitively against the algorithmNames entries at RSA, DSA and
     * ELGAMAL, in that order, and returns RSA_GENERAL, DSA or ELGAMAL_ENCRYPT. Any other name
     * throws IllegalArgumentException whose message is the UNSUPPORTED entry followed by the name.
     */
    private int algorithmId(String algorithm) {
        if (algorithm.equalsIgnoreCase(algorithmNames[RSA])) {
            return PublicKeyAlgorithmTags.RSA_GENERAL;
        } else if (algorithm.equalsIgnoreCase(algorithmNames[DSA])) {
            return PublicKeyAlgorithmTags.DSA;
        } else if (algorithm.equalsIgnoreCase(algorithmNames[ELGAMAL])) {
            return PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT;
        } else {
            throw new IllegalArgumentException(algorithmNames[UNSUPPORTED] + algorithm);
        }
    }

    // Helpers that decode the obfuscated string constants.
    private static char[] toChars(String text) {
        // Only a one-character input has its character XORed with a fixed mask; empty or longer
        // text comes back unchanged.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6f;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys, chosen by index modulo 5, so the key
     * pattern repeats every five characters. The passed array is overwritten, and the result is
     * interned.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char current = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[index] = (char) (current ^ key);
        }
        return new String(chars).intern();
    }


    /**
     * Tag numbers shared by every encrypter and signer this factory creates.
     */
    private final int symmetricAlgorithm;
    private final int hashAlgorithm;

    /**
     * Indexed by the four constants below, so the order of the initialiser entries must match
     * those index values.
     */
    private static final String[] algorithmNames = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};
    private static final int ELGAMAL = 0;
    private static final int RSA = 1;
    private static final int DSA = 2;
    private static final int UNSUPPORTED = 3;

    static {
        // Adds Bouncy Castle to the JCA provider list when the class is first initialised.
        // Security.addProvider skips a provider whose name is already installed, so a second
        // registration has no effect.
        Security.addProvider(new BouncyCastleProvider());
    }

}
