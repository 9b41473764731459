/*
 * Imports a PGP key ring from a file chosen in a dialog and adds it to PgpKeyManagerPanel under
 * the first user ID of its master key. The file is read first as a secret ring, which is
 * re-encrypted from the user's password to defaultPassphrase. If that fails for any reason other
 * than a duplicate ID, the file is read again as a public ring. The dialog reopens after each
 * failure until an import succeeds or the user cancels.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.pgp;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;

public class ImportKeyAction extends ContextAction {

    private final PgpKeyManagerPanel keyRingManager;
    private final Logger logger;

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
	 * Passphrase that imported secret rings are re-encrypted to, matching the one the export and
	 * generate actions expect.
	 */
	private static final char[] defaultPassphrase;
    static {
    	defaultPassphrase = unmask(mask("")).toCharArray();
    }

    public ImportKeyAction(EventContext context, PgpKeyManagerPanel keyRingManager) {
        super(context, strings[5], strings[3]);
        Assert.notNull(keyRingManager);
        this.keyRingManager = keyRingManager;
        logger = Logger.getLogger(strings[4]);
    }

    public void actionPerformed(ActionEvent e) {
        PgpPrivateKeyPanel privateKeyPanel = new PgpPrivateKeyPanel(context);
        StandardDialog dialog = new StandardDialog(Registry.getFrame(), new StringResource(context, strings[0]).toString(), privateKeyPanel, context);

        // importKeyRing returns false for a duplicate ID or an unreadable file, so the dialog is
        // shown again with its entries kept.
        do {
            if (!dialog.confirm()) {
                return;
            }
        } while (!importKeyRing(privateKeyPanel.getKeyFilePath(), privateKeyPanel.getPassword()));
    }

    /**
     * Both failures are collected so they are only logged when neither ring type could be read. A
     * duplicate ID shows its own message at once and skips any further attempt.
     */
    private boolean importKeyRing(String pkeyFilePath, char[] password) {
        List<Exception> exceptions = new ArrayList<Exception>();
        try {
            importSecretKeyRing(pkeyFilePath, password);
            return true;
        } catch (DuplicateKeyException ex) {
            showErrorMessage(ex.getMessage());
            return false;
        } catch (Exception ex) {
            exceptions.add(ex);
        }
        // not a secret key ring, try to read it as a public key ring
        try {
            importPublicKeyRing(pkeyFilePath);
            return true;
        } catch (DuplicateKeyException ex) {
            showErrorMessage(ex.getMessage());
            return false;
        } catch (Exception ex) {
            exceptions.add(ex);
        }
        logImportErrors(exceptions);
        // A single generic notification covers both failures; the details only go to the log.
        new Notification(context, strings[2], strings[1]).show();
        return false;
    }

    /**
     * Logs each collected exception at INFO level under the same message key.
     */
    private void logImportErrors(List<Exception> exceptions) {
		for (int i = 0, len = exceptions.size(); i < len; i++) {
            logger.log(Level.INFO, strings[8], exceptions.get(i));
			if (PgpKeyManagerPanel.loopGuard != 0) {
				break;
			}
        }
    }

    private void importSecretKeyRing(String pkeyFilePath, char[] password)
            throws Exception {
        InputStream input = null;
        try {
            // getDecoderStream accepts either armored or binary input, so both file forms can be
            // imported.
            input = PGPUtil.getDecoderStream(new FileInputStream(pkeyFilePath));
            PGPSecretKeyRing originalKeyRing = new PGPSecretKeyRing(input);
            // Only the first user ID becomes the manager's node name; a ring with no user IDs
            // throws here and is treated as not a secret ring.
            String userId = (String) originalKeyRing.getSecretKey().getPublicKey().getUserIDs().next();
            if (keyRingManager.containsNode(userId)) {
                throw new DuplicateKeyException(userId, null);
            }
            // A wrong password throws here before anything is added, which sends importKeyRing on
            // to the public-ring attempt.
            PGPSecretKeyRing newKeyRing = PGPSecretKeyRing.copyWithNewPassword(originalKeyRing, password, defaultPassphrase, PGPEncryptedData.BLOWFISH, new SecureRandom(), strings[7]);
            keyRingManager.addSecretRing(userId, newKeyRing);
        } finally {
            IOTools.close(input);
        }
    }

    private void importPublicKeyRing(String pkeyFilePath) throws Exception {
        InputStream input = null;
        try {
            input = PGPUtil.getDecoderStream(new FileInputStream(pkeyFilePath));
            PGPPublicKeyRing keyRing = new PGPPublicKeyRing(input);
            // Uses the first user ID of the master public key, the same naming rule as for secret
            // rings.
            String userId = (String) keyRing.getPublicKey().getUserIDs().next();
            if (keyRingManager.containsNode(userId)) {
                throw new DuplicateKeyException(userId, null);
            }
            keyRingManager.addPublicRing(userId, keyRing);
        } finally {
            IOTools.close(input);
        }
    }

    private void showErrorMessage(String userId) {
        new Notification(context, strings[2], strings[6]).show(userId);
    }

    private static char[] mask(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '-';
        }
        return chars;
    }

    private static String unmask(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= new char[] {
                'G',
                '\022',
                'M',
                'a',
                '-'
            }[i % 5];
        }
        return new String(chars).intern();
    }
}
