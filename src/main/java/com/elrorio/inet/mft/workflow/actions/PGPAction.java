/*
 * Base class for workflow actions that use PGP keys. It turns key references from configuration
 * into Bouncy Castle key objects. Each lookup returns null for a null or empty reference, strips
 * at most one public or secret prefix, then queries the keystore obtained by posting a new
 * PgpKeystoreRequest to domain. Subclasses pair these lookups with the shared FACTORY and PASSWORD
 * to build encrypters and decrypters.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.PgpKeystoreRequest;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.pgp.BouncyCastlePgpFactory;
import com.elrorio.pgp.PgpFactory;
import com.elrorio.util.StringTools;

import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public abstract class PGPAction extends AbstractAction {

    public static final String PUBLIC_KEY_PREFIX = decodeString(prepareChars(""));
    public static final String SECRET_KEY_PREFIX = decodeString(prepareChars(""));

    /**
     * Static, so one factory instance serves every subclass and every action instance.
     */
    protected static final PgpFactory FACTORY = new BouncyCastlePgpFactory();
    /**
     * A single char array shared by all subclasses; it is handed both to the decrypter and to
     * extractPrivateKey in the subclasses.
     */
    protected static final char[] PASSWORD = decodeString(prepareChars(""))
            .toCharArray();

    protected PGPAction(String name) {
        super(name);
    }

    protected PGPPublicKey findEncryptionKey(String key) throws Exception {
        if (!StringTools.isValidString(key)) {
            return null;
        }
        // A fresh keystore request is posted on each lookup, so no keystore is cached between
        // calls.
        return domain.post(new PgpKeystoreRequest()).getKeystore().findEncryptionKey(stripAlias(key));
    }

    protected PGPSecretKeyRing findDecryptionKeys(String key) throws Exception {
        if (!StringTools.isValidString(key)) {
            return null;
        }

        return domain.post(new PgpKeystoreRequest()).getKeystore().findSecretKey(stripAlias(key));
    }

    protected PGPSecretKey findSigningKey(String key) throws Exception {
        if (!StringTools.isValidString(key)) {
            return null;
        }
        // Scans the secret ring in its iteration order and returns the first key whose
        // isSigningKey is true; it returns null when the ring is missing or has no signing key.
        PGPSecretKeyRing keys = domain.post(new PgpKeystoreRequest()).getKeystore()
                .findSecretKey(stripAlias(key));
        if (keys == null) {
            return null;
        }
        for (Iterator iterator = keys.getSecretKeys(); iterator.hasNext(); ) {
            PGPSecretKey secretKey = (PGPSecretKey) iterator.next();
            if (secretKey.isSigningKey()) {
                return secretKey;
            }
        }

        return null;
    }

    protected PGPPublicKeyRing findVerificationKeys(String key) throws Exception {
        if (!StringTools.isValidString(key)) {
            return null;
        }
        return domain.post(new PgpKeystoreRequest()).getKeystore().findPublicKey(stripAlias(key));
    }

    protected String stripAlias(String key) {
        // The public prefix is tested first, and only one prefix is removed: a reference made of
        // the public prefix followed by abc becomes abc, and a reference without either prefix is
        // returned unchanged.
        return key.startsWith(PUBLIC_KEY_PREFIX) ?
            key.substring(PUBLIC_KEY_PREFIX.length()) :
            key.startsWith(SECRET_KEY_PREFIX) ? key.substring(SECRET_KEY_PREFIX.length()) : key;
    }

    protected String getUserId(PGPPublicKey key) {
        Iterator iterator = key.getUserIDs();
        // Only the first user ID is used; a key with none yields an empty string, which the
        // encrypt step then passes on as the signer identity.
        return iterator.hasNext() ? (String) iterator.next() : "";
    }

    /**
     * Only a one-character argument is changed here; longer arguments pass to decodeString
     * untouched.
     */
    private static char[] prepareChars(String argument) {
        char[] chars = argument.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0018';
        }
        return chars;
    }

    // XORs each character with a repeating five-value key to recover the embedded string
    private static String decodeString(char[] chars) {
        // Changes the array in place, with the key chosen by the position modulo five, and interns
        // the result.
        for (int i = 0, size = chars.length; i < size; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
