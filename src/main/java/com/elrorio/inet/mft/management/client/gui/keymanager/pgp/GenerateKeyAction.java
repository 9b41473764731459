/*
 * Creates a new PGP secret key ring from the name, email, algorithm and key size entered in a
 * dialog, and adds it to PgpKeyManagerPanel. The dialog keeps reopening until a ring is added or
 * the user cancels. One algorithm choice makes an RSA signing master key with an RSA encryption
 * subkey. Any other choice makes a DSA master key with an ElGamal encryption subkey built from
 * fixed group parameters. Both are encrypted with Blowfish under defaultPassphrase, the passphrase
 * the export and import actions also use for the manager's rings.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.pgp;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.jce.spec.ElGamalParameterSpec;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

public class GenerateKeyAction extends ContextAction {

    private final PgpKeyManagerPanel keyRingManager;
    private final Logger logger;

    /**
     * Resource keys, the logger name, the provider name, algorithm names and the ElGamal
     * parameters are read from this table by index.
     */
    private static final String[] strings = new String[] {
        unmask(mask("")),
        unmask(mask("")),
        unmask(mask("")),
        unmask(mask("")),
        unmask(mask("")),
        unmask(mask("")),
        unmask(mask("")),
        unmask(mask("")),
        unmask(mask("")),
        unmask(mask("")),
        unmask(mask("")),
        unmask(mask("")),
        unmask(mask("")),
        unmask(mask("")),
        unmask(mask(""))
    };
	/**
	 * Passphrase that protects each generated secret key inside the manager.
	 */
	private static final char[] defaultPassphrase;
    static {
    	defaultPassphrase = unmask(mask("")).toCharArray();
    }

    public GenerateKeyAction(EventContext context, PgpKeyManagerPanel keyRingManager) {
        super(context, strings[2], strings[1]);
        Assert.notNull(keyRingManager);
        this.keyRingManager = keyRingManager;
        this.logger = Logger.getLogger(strings[0]);
    }

    public void actionPerformed(ActionEvent e) {
        PgpKeyGenerationPanel keyGenerationPanel = new PgpKeyGenerationPanel(context);
        StandardDialog dialog = new StandardDialog(Registry.getFrame(), new StringResource(context, strings[9]).toString(), keyGenerationPanel, context);

        // createKeyRing returns false for a duplicate user ID or a failure, which brings the
        // dialog back with its entries kept.
        do {
            if (!dialog.confirm()) {
                return;
            }
        } while (!createKeyRing(keyGenerationPanel.getUserName(), keyGenerationPanel.getEmail(), keyGenerationPanel.getAlgorithm(), keyGenerationPanel.getKeySize()));
    }

    /**
     * Builds the user ID, refuses one already present in the manager, and otherwise generates and
     * stores the ring; any exception is logged and shown, and false is returned.
     */
    private boolean createKeyRing(String userName, String email, String algorithm, int size) {
        try {
            // With a non-empty email, the ID joins name, a separator from strings[7] and the
            // email; with an empty email it is the name alone. A null email throws and is reported
            // by the catch below.
            String userId = email.length() > 0 ? (userName + strings[7] + email + "") : userName;
            if (keyRingManager.containsNode(userId)) {
                // Despite its name, this shows a notification naming the ID that already exists.
                showSuccessMessage(userId);
                return false;
            }
            PGPSecretKeyRing secretKeyRing = generateKeyRing(algorithm, size, userId);
            keyRingManager.addSecretRing(userId, secretKeyRing);
            return true;
        } catch (Exception ex) {
            logger.log(Level.WARNING, strings[5], ex);
            new Notification(context, strings[3], strings[6]).show(ex.getMessage());
            return false;
        }
    }

    private PGPSecretKeyRing generateKeyRing(String algorithm, int size, String userId) throws Exception {
        // Only a case-insensitive match with strings[10] selects RSA; every other value, including
        // unexpected ones, falls through to DSA/ElGamal.
        if (algorithm.equalsIgnoreCase(strings[10])) {
            return generateRsaKeyRing(size, userId);
        }
        return generateElGamalKeyRing(size, userId);
    }

    /**
     * Both key pairs use the size chosen in the dialog and share one creation time. The master key
     * is typed RSA_SIGN and certifies the user ID with DEFAULT_CERTIFICATION; the subkey is typed
     * RSA_ENCRYPT.
     */
    private PGPSecretKeyRing generateRsaKeyRing(int size, String userId) throws Exception {

        Date time = new Date();
        String provider = strings[8];

        PGPKeyPair kPair1 = new PGPKeyPair(PublicKeyAlgorithmTags.RSA_SIGN, generateKeyPair(strings[10], null, size), time, provider);
        SecureRandom sr = new SecureRandom();
        PGPKeyRingGenerator pgpKeyRingGenerator = new PGPKeyRingGenerator(
                PGPSignature.DEFAULT_CERTIFICATION,
                kPair1,
                userId,
                PGPEncryptedData.BLOWFISH,
                defaultPassphrase,
                true,
                null,
                null,
                sr,
                provider
        );
        PGPKeyPair kPair2 = new PGPKeyPair(PublicKeyAlgorithmTags.RSA_ENCRYPT, generateKeyPair(strings[10], null, size), time, provider);
        pgpKeyRingGenerator.addSubKey(kPair2);
        return pgpKeyRingGenerator.generateSecretKeyRing();
    }

    /**
     * The size chosen in the dialog applies only to the DSA master key; the ElGamal subkey's size
     * comes from its fixed parameters. The user ID gets a POSITIVE_CERTIFICATION.
     */
    private PGPSecretKeyRing generateElGamalKeyRing(int size, String userId) throws Exception {

        Date time = new Date();
        String provider = strings[8];

        PGPKeyPair kPair1 = new PGPKeyPair(PublicKeyAlgorithmTags.DSA, generateKeyPair(strings[11], null, size), time, provider);
        SecureRandom sr = new SecureRandom();
        PGPKeyRingGenerator pgpKeyRingGenerator = new PGPKeyRingGenerator(
                PGPSignature.POSITIVE_CERTIFICATION,
                kPair1,
                userId,
                PGPEncryptedData.BLOWFISH,
                defaultPassphrase,
                true,
                null,
                null,
                sr,
                provider
        );
        PGPKeyPair kPair2 = generateElGamalSubKey(time, provider);
        pgpKeyRingGenerator.addSubKey(kPair2);
        return pgpKeyRingGenerator.generateSecretKeyRing();
    }

    private PGPKeyPair generateElGamalSubKey(Date time, String provider) throws Exception {
        // The generator g and prime p are parsed as hexadecimal from the strings table, so every
        // ElGamal subkey uses the same group.
        BigInteger g = new BigInteger(strings[14], 16);
        BigInteger p = new BigInteger(strings[12], 16);
        ElGamalParameterSpec paramSpecs = new ElGamalParameterSpec(p, g);
        // Size 0 makes generateKeyPair skip initialize(int), so only the parameter spec applies.
        return new PGPKeyPair(PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT, generateKeyPair(strings[13], paramSpecs, 0), time, provider);
    }

    /**
     * The key pair generator comes from the provider named in strings[8]. A null spec and a size
     * of 0 together leave the provider's defaults. The callers here pass either a spec or a size,
     * never both; if both were given, initialize(size) runs last and would replace the spec.
     */
    private KeyPair generateKeyPair(String algorithm, AlgorithmParameterSpec parameterSpec, int size) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm, strings[8]);
        if (parameterSpec != null) {
            kpg.initialize(parameterSpec);
        }
        if (size != 0) {
            kpg.initialize(size);
        }
        return kpg.generateKeyPair();
    }

    private void showSuccessMessage(String userId) {
        new Notification(context, strings[3], strings[4]).show(userId);
    }

    /**
     * Same length-one rule as in the other key actions, with a different key character.
     */
    private static char[] mask(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'o';
        }
        return chars;
    }

    /**
     * XORs each character with a five-character key that repeats by position, then interns the
     * result.
     */
    private static String unmask(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= new char[] {
                'o',
                '"',
                'K',
                'X',
                'o'
            }[i % 5];
        }
        return new String(chars).intern();
    }
}
