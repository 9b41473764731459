/*
 * Encrypts a source file with an OpenPGP public key into a target derived from the source's path
 * and name, deletes the source, and fires an upload event with the outcome, running as a task on
 * the given executor. run calls prepare, which resolves the target, opens both streams and builds
 * the encrypter; the key is set by one of the handle methods after the source's key provider is
 * given this task through accept. transfer then encrypts and deletes, and finish closes the
 * streams on every path.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.ServerKeyProvider;
import com.elrorio.inet.mft.PgpKeystoreRequest;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.pgp.BouncyCastlePgpFactory;
import com.elrorio.pgp.Encrypter;
import com.elrorio.pgp.PgpFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;

public class PgpUploadTask
        implements Runnable, FileKeyProvider.Handler, ServerKeyProvider.Handler {

    private final EventContext eventContext;
    private final SessionContext transferContext;
    private final VirtualFile sourceFile;
    private final long transferId;
    private final Map<String, Object> options;
    private final ExecutorService executor;
    private final Logger logger;

    /**
     * Set step by step during prepare, so any of these may still be null when finish runs after an
     * early failure.
     */
    private VirtualFile targetFile;
    private InputStream inputStream;
    private OutputStream outputStream;
    private PGPPublicKey encryptionKey;
    private Encrypter encrypter;

    /**
     * Format applied with String.format to the source file's name to produce the target file name.
     */
    private final static String remotePathFormat = decodeString(toXorChars(""));
    private static final PgpFactory pgpFactory;
    private static final boolean encryptionEnabled;
    private static final boolean checksumEnabled;

    private static final String[] strings;

    static {
        // Index 0 formats the missing-key error with the key file, 1 names the logger, 2 formats
        // the unknown-alias error and 3 is the warning for failed runs.
        strings = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")) };

        pgpFactory = new BouncyCastlePgpFactory();
        encryptionEnabled = true;
        checksumEnabled = true;
    }

    /**
     * Every reference argument is checked with Assert.notNull; transferId is stored as given and
     * sent with options in each upload event.
     */
    public PgpUploadTask(
            EventContext eventContext,
            SessionContext transferContext,
            VirtualFile sourceFile,
            long transferId,
            Map<String, Object> options,
            ExecutorService executor) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(transferContext);
        this.transferContext = transferContext;
        Assert.notNull(sourceFile);
        this.sourceFile = sourceFile;
        this.transferId = transferId;
        Assert.notNull(options);
        this.options = options;
        Assert.notNull(executor);
        this.executor = executor;

        logger = Logger.getLogger(strings[1]);
    }

    /**
     * Catching Throwable sends errors as well as exceptions to the warning log and a failure
     * event, and finish closes the streams in both cases.
     */
    public void run() {
        try {
            prepare();
            transfer();

            fireSuccess();
        } catch (Throwable e) {
            logFailure(e);
            fireFailure();
        } finally {
            finish();
        }
    }

    public void schedule() {
        executor.submit(this);
    }

    public void handle(FileKeyProvider provider) throws Exception {
        boolean shortCircuit = DomainServiceManager.firstOnly;
        InputStream inputStream = transferContext.connection.resolve(provider.getFile()).getInputStream(0L);

        try {
            InputStream in = PGPUtil.getDecoderStream(inputStream);

            PGPPublicKeyRingCollection pgpPubRingCollection = new PGPPublicKeyRingCollection(in);

            boolean found = false;

            Iterator rIt = pgpPubRingCollection.getKeyRings();

            while (rIt.hasNext()) {
                Iterator kIt = ((PGPPublicKeyRing)rIt.next()).getPublicKeys();
                while (kIt.hasNext()) {
                    PGPPublicKey key = (PGPPublicKey)kIt.next();

                    // The first key marked for encryption is kept; the break leaves the key loop
                    // and the found check below leaves the ring loop.
                    if (key.isEncryptionKey()) {
                        encryptionKey = key;
                        found = true;
                        break;
                    }
                    if (shortCircuit)
                        break;
                }
                if (found || shortCircuit) {
                    break;
                }
            }

            if (!found)
                throw new Exception(String.format(strings[0], provider.getFile()));
        } finally {
            // Closes the key file stream both after a key is found and when the not-found
            // exception is thrown.
            IOTools.close(inputStream);
        }
        if (AbstractEvent.flipped)
            DomainServiceManager.firstOnly = !shortCircuit;
    }

    /**
     * Looks up the key by alias in the keystore obtained by posting a PgpKeystoreRequest; a null
     * result becomes an exception naming the alias.
     */
    public void handle(ServerKeyProvider provider) throws Exception {
        String keyAlias = provider.getKeyAlias();
        encryptionKey = eventContext.post(new PgpKeystoreRequest()).
                getKeystore().findEncryptionKey(keyAlias);

        if (encryptionKey == null) {
            throw new Exception(String.format(strings[2], keyAlias));
        }
    }

    /**
     * The target must exist before its output stream opens; the key loads inside createEncrypter,
     * so a missing key fails after both streams are open.
     */
    private void prepare() throws Exception {
        resolveTargetFile();
        openInputStream();
        openOutputStream();
        createEncrypter();
    }

    private void transfer() throws Exception {
        encrypter.encrypt(inputStream, outputStream);

        // Streams are closed before the source is deleted; if encrypt throws, neither this close
        // nor the delete runs and the source stays in place.
        closeStreams();
        sourceFile.delete(true);
    }

    private void fireSuccess() {
        new FileUploadEvent(
                eventContext,
                transferContext.localAddress,
                transferContext.remoteAddress,
                transferContext.account,
                targetFile,
                transferId,
                options,
                true).fire();
    }

    private void fireFailure() {
        // The failure event reports sourceFile because targetFile may never have been resolved.
        new FileUploadEvent(
                eventContext,
                transferContext.localAddress,
                transferContext.remoteAddress,
                transferContext.account,
                sourceFile,
                transferId,
                options,
                false).fire();
    }

    private void logFailure(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[3], e);
        }
    }

    private void finish() {
        closeStreams();
    }

    /**
     * Normalizes the source path, resolves it on the session connection, resolves the formatted
     * name against it, then resolves that child's path on the connection again.
     */
    private void resolveTargetFile() throws Exception {
        String sourceFilePath = VirtualPathTools.normalize(sourceFile.getPath());

        VirtualFile parent =
                transferContext.connection.resolve(sourceFilePath);
        targetFile = transferContext.connection.
                resolve(
                parent.resolve(
                    String.format(remotePathFormat, sourceFile.getName())).getPath());
    }

    private void openInputStream() throws Exception {
        inputStream = sourceFile.getInputStream(0L);
    }

    private void openOutputStream() throws Exception {
        outputStream = targetFile.getOutputStream(0L);
    }

    private void createEncrypter() throws Exception {
        loadKeyProvider();
        encrypter = pgpFactory.createEncrypter(
            encryptionKey,
            null,
            "",
            false,
            checksumEnabled,
            encryptionEnabled);
    }

    private void closeStreams() {
        IOTools.close(inputStream);
        IOTools.close(outputStream);
    }

    /**
     * The cast needs sourceFile to be a LocalVirtualFile; any other type throws
     * ClassCastException, which run reports as a failure.
     */
    private void loadKeyProvider() throws Exception {
        ((LocalVirtualFile)sourceFile).getPgpEncryption().getKeyProvider().accept(this);
    }

    /**
     * Only a one-character input is changed, XORed with the same character as decodeString's fifth
     * key slot; longer inputs pass through unchanged.
     */
    private static char[]toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0]^= (char)'\u001b';
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-character key chosen by i % 5 (index 7 uses slot 2)
     * and returns the interned result.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char ch;
            switch (i % 5) {
                case 0:
                    ch = (char)'\u0012';
                    break;
                case 1:
                    ch = (char)'O';
                    break;
                case 2:
                    ch = (char)'6';
                    break;
                case 3:
                    ch = (char)'Z';
                    break;
                default:
                    ch = (char)'\u001b';
            }
            chars[i]^= ch;
        }
        return new String(chars).intern();
    }
}
