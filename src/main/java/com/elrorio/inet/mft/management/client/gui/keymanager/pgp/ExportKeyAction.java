/*
 * Lets the user export the PGP key ring selected in PgpKeyManagerPanel to ASCII-armored files.
 * actionPerformed takes the selected ring and reopens the path and password dialog until an export
 * succeeds or the user cancels. For a secret ring, the secret part is written re-encrypted under
 * the user's password, and a public ring rebuilt from the secret keys goes to a second file. For a
 * public ring, the ring is written as it is. Each ring held by the manager is expected to be
 * encrypted under defaultPassphrase, which is used both to re-encrypt and to extract private keys.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.pgp;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

public class ExportKeyAction extends ContextAction {

    /**
     * Source of the current selection; only read, never changed here.
     */
    private final PgpKeyManagerPanel keyRingManager;
    private final Logger logger;

    /**
     * Every UI key, log text, provider name and logger name used by this class is taken from this
     * table by index, so reordering entries changes behaviour.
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
        unmask(mask(""))
    };
	/**
	 * Passphrase the manager's secret rings are encrypted with; it is needed to open their private
	 * keys before re-encrypting or re-signing.
	 */
	private static final char[] defaultPassphrase;
    static {
    	defaultPassphrase = unmask(mask("")).toCharArray();
    }

    public ExportKeyAction(EventContext context, PgpKeyManagerPanel keyRingManager) {
        // Two entries of the strings table are passed to ContextAction as this action's resource
        // keys.
        super(context, strings[6], strings[7]);
        Assert.notNull(keyRingManager);
        this.keyRingManager = keyRingManager;
        logger = Logger.getLogger(strings[8]);
    }

    public void actionPerformed(ActionEvent e) {
        // With nothing selected, or with a selection that is neither a public nor a secret item,
        // the action does nothing.
        Object keyRing = getSelectedKeyRing();
        if (keyRing == null) {
            return;
        }

        // The boolean argument tells the panel whether a secret ring is being exported, so it can
        // ask for a password and a second path.
        PgpKeyImportPanel keyImportPanel = new PgpKeyImportPanel(context, keyRing instanceof PGPSecretKeyRing);
        StandardDialog dialog = new StandardDialog(Registry.getFrame(), new StringResource(context, strings[3]).toString(), keyImportPanel, context);

        // A false result from exportKeyRing reopens the same dialog with its values kept, so a
        // declined overwrite or a write error lets the user retry; cancel ends the loop.
        do {
            if (!dialog.confirm()) {
                return;
            }
        } while (!exportKeyRing(keyRing, keyImportPanel.getPrimaryKeyPath(), keyImportPanel.getPassword(), keyImportPanel.getSecondaryKeyPath()));
    }

    private Object getSelectedKeyRing() {
        KeyItem key = keyRingManager.getSelectedEntry();
        if (key instanceof PublicKeyItem) {
            return ((PublicKeyItem)key).getKeyRing();
        }
        if (key instanceof SecretKeyItem) {
            return ((SecretKeyItem)key).getKeyRing();
        }
        return null;
    }

    /**
     * Routes by ring type. For a secret ring, && stops the public export when the secret export
     * fails. For a public ring, only the secondary path is used, and the primary path and password
     * are ignored.
     */
    private boolean exportKeyRing(Object keyRing, String path, char[] password, String pubKeyRingFilePath) {
        boolean result;
        if (keyRing instanceof PGPSecretKeyRing) {
            PGPSecretKeyRing secRing = ((PGPSecretKeyRing) keyRing);
            result = exportSecretKeyRing(secRing, path, password) && exportPublicKeys(secRing, pubKeyRingFilePath);
        } else {
            result = exportPublicKeyRing(((PGPPublicKeyRing) keyRing), pubKeyRingFilePath);
        }
        return result;
    }

    private boolean exportSecretKeyRing(PGPSecretKeyRing secretKeyRing, String keyRingFilePath, char[] password) {
        // An empty or invalid path means this file was not requested; returning true lets the
        // other export still run and counts as success.
        if (!StringTools.isValidString(keyRingFilePath)) {
            return true;
        }

        FileOutputStream out = null;
        ArmoredOutputStream secOut = null;
        try {
            // Checked before the stream is opened, because opening would truncate the existing
            // file.
            if (!canWriteFile(keyRingFilePath)) {
                return false;
            }
            out = new FileOutputStream(keyRingFilePath);
            secOut = new ArmoredOutputStream(out);

            // copyWithNewPassword returns a new ring, so the ring held by the manager stays under
            // defaultPassphrase; the copy is encrypted with Blowfish under the user's password.
            PGPSecretKeyRing newKeyRing = PGPSecretKeyRing.copyWithNewPassword(secretKeyRing, defaultPassphrase, password, PGPEncryptedData.BLOWFISH, new SecureRandom(), strings[1]);
            newKeyRing.encode(secOut);
            return true;
        } catch (Exception ex) {
            logger.log(Level.WARNING, strings[0], ex);
            return false;
        } finally {
            IOTools.close(secOut);
            IOTools.close(out);
        }
    }

    /**
     * Same flow as exportSecretKeyRing, but the ring is encoded unchanged and no password is
     * involved.
     */
    private boolean exportPublicKeyRing(PGPPublicKeyRing publicKeyRing, String keyRingFilePath) {
        if (!StringTools.isValidString(keyRingFilePath)) {
            return true;
        }

        FileOutputStream out = null;
        ArmoredOutputStream secOut = null;
        try {
            if (!canWriteFile(keyRingFilePath)) {
                return false;
            }
            out = new FileOutputStream(keyRingFilePath);
            secOut = new ArmoredOutputStream(out);

            publicKeyRing.encode(secOut);
            return true;
        } catch (Exception ex) {
            logger.log(Level.WARNING, strings[2], ex);
            return false;
        } finally {
            IOTools.close(secOut);
            IOTools.close(out);
        }
    }

    private boolean exportPublicKeys(PGPSecretKeyRing secretKeyRing, String keyRingFilePath) {
        if (!StringTools.isValidString(keyRingFilePath)) {
            return true;
        }

        FileOutputStream out = null;
        ArmoredOutputStream secOut = null;
        try {
            if (!canWriteFile(keyRingFilePath)) {
                return false;
            }
            out = new FileOutputStream(keyRingFilePath);
            secOut = new ArmoredOutputStream(out);

            // The master key's private key is opened with defaultPassphrase; if the ring uses
            // another passphrase, this throws and the export returns false.
            PGPKeyPair keyPair = new PGPKeyPair(secretKeyRing.getPublicKey(), secretKeyRing.getSecretKey().extractPrivateKey(defaultPassphrase, strings[1]));
            // A new ring is built around the master key pair with only its first user ID; no user
            // ID makes next() throw, which is logged and returns false.
            PGPKeyRingGenerator keyRingGenerator = new PGPKeyRingGenerator(PGPSignature.DEFAULT_CERTIFICATION, keyPair, keyPair.getPublicKey().getUserIDs().next().toString(),
                0, null, true, null, null, new SecureRandom(), strings[1]);

            Iterator<PGPSecretKey> secretKeysItr = secretKeyRing.getSecretKeys();
            boolean firstKey = true;
            while (secretKeysItr.hasNext()) {
                PGPSecretKey secretKey = secretKeysItr.next();
                // the master key is already in the generator; only subkeys are added
                if (firstKey) {
                    firstKey = false;
                    continue;
                }
                PGPKeyPair subKeyPair = new PGPKeyPair(secretKey.getPublicKey(), secretKey.extractPrivateKey(defaultPassphrase, strings[1]));
                keyRingGenerator.addSubKey(subKeyPair);
				if (PgpKeyManagerPanel.loopGuard != 0) {
					break;
				}
            }
            // Only the public ring from the generator is written; its secret side is never
            // encoded.
            keyRingGenerator.generatePublicKeyRing().encode(secOut);
            return true;
        } catch (Exception ex) {
            logger.log(Level.WARNING, strings[2], ex);
            return false;
        } finally {
            IOTools.close(secOut);
            IOTools.close(out);
        }
    }

    /**
     * A path that does not exist is writable without asking; an existing one needs the user's
     * confirmation, shown with its absolute path.
     */
    private boolean canWriteFile(String filePath) {
        File file = new File(filePath);
        return !file.exists() || confirmOverwrite(file.getAbsolutePath());
    }

    private boolean confirmOverwrite(String file) {
        return new Confirmation(context, strings[4], strings[5]).show(file);
    }

    /**
     * Changes the character only when the input has exactly one character; any other length is
     * returned as it was.
     */
    private static char[] mask(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '<';
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-character key that repeats by position, then
     * interns the result.
     */
    private static String unmask(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= new char[] {
                'v',
                '@',
                '}',
                '`',
                '<'
            }[i % 5];
        }
        return new String(chars).intern();
    }
}
