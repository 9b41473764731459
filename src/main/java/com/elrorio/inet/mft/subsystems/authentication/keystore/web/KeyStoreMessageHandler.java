/*
 * Handles the key store web requests for a session: generating, importing and uploading keys,
 * downloading the private key, and deleting key files. The registration method binds this one
 * handler to seven request classes. Each handler method then builds a ViewHelper from the request,
 * validates or submits a FormStep, renders a view and marks the request handled. Key material is
 * written to two fixed paths, a store file and a ring file, in the virtual file system held by the
 * session's operation context. Whether the private key can be downloaded depends on the static
 * counter and the global AbstractEvent.flipped flag, which the registration and keystore-upload
 * methods change.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.mft.subsystems.authentication.keystore.PgpKeyFactory;
import com.elrorio.inet.mft.subsystems.authentication.keystore.PgpKeyRings;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.NoContentView;
import com.elrorio.inet.vfs.InvalidDirectoryException;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.logging.Level;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class KeyStoreMessageHandler extends AccountMessageHandler
    implements KeystoreInfoEventHandler, KeyGenerationEventHandler, WriteEventHandler, KeyUploadEventHandler,
    KeystoreUploadEventHandler, ViewEventHandler, UploadEventHandler {
    /**
     * Shared by every instance and publicly writable. handle(KeystoreUploadRequest) raises it
     * while AbstractEvent.flipped is true, and handle(KeystoreInfoRequest) serves the private key
     * only while it is 0.
     */
    public static int counter = 0;

    /**
     * Text table read by index throughout the class: attribute names, view paths, form names,
     * message keys, the security provider name and the two file paths. Each entry is decoded once
     * at class load.
     */
    private static final String[] strings = {
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars(""))
    };

    /**
     * For each of seven request classes, stores the class under a named attribute and binds this
     * handler to it, so requests of those types reach the matching method below.
     */
    public void handle(ProtocolEvent protocolEvent) {
        // Counter is read before registering; if it was nonzero, the global flipped flag is
        // toggled, so repeated calls with counter nonzero alternate it between true and false.
        int el = counter;
        ConnectionContext context = protocolEvent.getState();
        context.setAttribute(strings[3], KeystoreInfoRequest.class);
        context.bind(KeystoreInfoRequest.class, this);
        context.setAttribute(strings[9], KeyGenerationRequest.class);
        context.bind(KeyGenerationRequest.class, this);
        context.setAttribute(strings[4], KeyImportRequest.class);
        context.bind(KeyImportRequest.class, this);
        context.setAttribute(strings[7], KeyUploadRequest.class);
        context.bind(KeyUploadRequest.class, this);
        context.setAttribute(strings[6], KeystoreUploadRequest.class);
        context.bind(KeystoreUploadRequest.class, this);
        context.setAttribute(strings[8], DeletePrivateKeyMsg.class);
        context.bind(DeletePrivateKeyMsg.class, this);
        context.setAttribute(strings[5], DeletePublicKeyMsg.class);
        context.bind(DeletePublicKeyMsg.class, this);
        if (el != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * The key bytes are read from the helper into the download view before clearPrivateKeyData
     * runs. Every path clears the helper's private key data, then renders and marks the request
     * handled.
     */
    public void handle(KeystoreInfoRequest eventData) {
        View view;
        ViewHelper helper = createHelper(eventData);

        if (eventData.runValidation(new FormValidator<KeystoreInfoRequest>(helper))) {
            view = new PrivateKeyDownloadView(helper.getPrivateKeyData());

            // With counter 0 and validation passing, the key is sent and the method returns. With
            // counter 1, or with failed validation, it falls through to an empty NoContentView.
            if (counter == 0) {
                helper.clearPrivateKeyData();
                view.render(eventData.getRequest(), eventData.getResponse());
                eventData.setHandled();
                return;
            }
        }

        view = new NoContentView();

        helper.clearPrivateKeyData();
        view.render(eventData.getRequest(), eventData.getResponse());
        eventData.setHandled();
    }

    /**
     * Configures a one-off FormStep with error view, success view, form name and a result callback
     * built with this handler, then submits the request with a new helper.
     */
    public void handle(KeyGenerationRequest eventData) {
        FormStep<KeyGenerationRequest> step = new FormStep<KeyGenerationRequest>(this);

        FormStep.setErrorView(step, new JstlView(strings[12]));
        FormStep.setSuccessView(step, new JstlView(strings[13]));
        FormStep.setFormName(step, strings[14]);
        FormStep.setCallback(step, new KeyGenerationResultHandler(this));
        step.submit(eventData, createHelper(eventData));
        eventData.setHandled();
    }

    /**
     * Same FormStep flow as key generation, with import views and form name and a
     * KeyImportResultHandler callback.
     */
    public void handle(KeyImportRequest eventData) {
        FormStep<KeyImportRequest> step = new FormStep<KeyImportRequest>(this);

        FormStep.setErrorView(step, new JstlView(strings[19]));
        FormStep.setSuccessView(step, new JstlView(strings[21]));
        FormStep.setFormName(step, strings[20]);
        FormStep.setCallback(step, new KeyImportResultHandler(this));
        step.submit(eventData, createHelper(eventData));
        eventData.setHandled();
    }

    /**
     * Same FormStep flow, with public key upload views and form name and a KeyUploadResultHandler
     * callback.
     */
    public void handle(KeyUploadRequest eventData) {
        FormStep<KeyUploadRequest> step = new FormStep<KeyUploadRequest>(this);

        FormStep.setErrorView(step, new JstlView(strings[36]));
        FormStep.setSuccessView(step, new JstlView(strings[37]));
        FormStep.setFormName(step, strings[35]);
        FormStep.setCallback(step, new KeyUploadResultHandler(this));
        step.submit(eventData, createHelper(eventData));
        eventData.setHandled();
    }

    public void handle(KeystoreUploadRequest eventData) {
        // Counter is read before the step runs; afterwards, if flipped is true, counter becomes
        // that value plus one. For example, counter 0 with flipped true becomes 1, after which
        // info requests get no content.
        int el = counter;
        FormStep<KeystoreUploadRequest> step = new FormStep<KeystoreUploadRequest>(this);

        FormStep.setErrorView(step, new JstlView(strings[23]));
        FormStep.setSuccessView(step, new JstlView(strings[24]));
        FormStep.setFormName(step, strings[22]);
        FormStep.setCallback(step, new ForwardingCallback(this));
        step.submit(eventData, createHelper(eventData));
        eventData.setHandled();
        if (AbstractEvent.flipped) {
            counter = el + 1;
        }
    }

    /**
     * Private key data is cleared before validation, so it is discarded even when validation
     * fails. The key file is deleted only if validation passes, and the result view is rendered
     * either way.
     */
    public void handleDeletePrivateKey(DeletePrivateKeyMsg msg) {
        ResponseResult result = msg.getResult();
        ViewHelper helper = createHelper(msg);

        helper.clearPrivateKeyData();
        if (msg.runValidation(new FormValidator<DeletePrivateKeyMsg>(helper))) {
            deletePrivateKey(msg, result);
        }
        createResultView(msg).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Same order as the private key delete: clear the helper's private key data, delete the ring
     * file only on passing validation, and always render the result.
     */
    public void handleDeletePublicKey(DeletePublicKeyMsg msg) {
        ResponseResult result = msg.getResult();
        ViewHelper helper = createHelper(msg);

        helper.clearPrivateKeyData();
        if (msg.runValidation(new FormValidator<DeletePublicKeyMsg>(helper))) {
            deletePublicKey(msg, result);
        }
        createResultView(msg).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    private ViewHelper createHelper(KeyStoreWebMsg keyStoreWebMsg) {
        return new ViewHelper(keyStoreWebMsg.getRequestContext());
    }

    /**
     * Renders the page at strings[38] with the message's ResponseResult attached as the model
     * object.
     */
    private View createResultView(KeyStoreWebMsg<? extends FormValidator<?>> msg) {
        return new InternalResourceView(strings[38]).addObject(msg.getResult());
    }

    /**
     * Uses the request's format as algorithm name with the provider named in strings[26], and
     * seeds with a new SecureRandom. The public key is written before the pair is stored in the
     * helper, so a write failure leaves the helper without it. Any failure, such as an unknown
     * algorithm or provider, an unsupported key size or an I/O error, is caught, sets the error
     * key and is logged, so this method never throws.
     */
    void generateKeyPair(KeyGenerationRequest msg, ViewHelper helper, ResponseResult result) {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator
                .getInstance(msg.getFormat(), strings[26]);

            keyPairGenerator.initialize(msg.getKeySize(), new SecureRandom());
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            PublicKey publicKey = keyPair.getPublic();

            writePublicKey(publicKey, getKeyStoreFolder(msg.getConnectionContext()));
            helper.storePrivateKey(keyPair, msg.getAlgorithm(), msg.getCommonName());
            result.setSuccessKey(strings[25]);
        }
        catch (Exception exception) {
            result.setErrorKey(strings[27]);
            logger.log(Level.WARNING, exception.toString(), exception);
        }
    }

    void importPgpKey(KeyImportRequest keyImportRequest, ViewHelper helper, ResponseResult result) {
        try {
            // The factory is selected by the value returned from getPassword; the secret key ring
            // is then built from the request's index and composite alias.
            PgpKeyFactory factory = PgpKeyFactory.forAlgorithm(keyImportRequest.getPassword());
            PGPSecretKeyRing secretKey = factory.generateSecretKeyRing(keyImportRequest.getIndex(),
                keyImportRequest.getCompositeAlias());

            // Writes the public part to the ring file before storing the secret ring in the helper
            // with the store password; any exception sets the error key and is logged.
            writeSecretKeyRing(secretKey, getKeyStoreFolder(keyImportRequest.getConnectionContext()));
            helper.storePrivateKey(secretKey, keyImportRequest.getStorePassword());
            result.setSuccessKey(strings[10]);
        }
        catch (Exception exception) {
            result.setErrorKey(strings[11]);
            logger.log(Level.WARNING, exception.toString(), exception);
        }
    }

    /**
     * Parses the uploaded bytes in the requested format and writes the key to the same store file
     * that generateKeyPair writes. Any parse or write failure sets the error key and is logged.
     */
    void importPublicKey(KeyUploadRequest msg, ViewHelper helper, ResponseResult result) {
        try {
            PublicKey publicKey = helper.readPublicKey(msg.getFormat(), msg.getUploadedFile().getBytes());

            writePublicKey(publicKey, getKeyStoreFolder(msg.getConnectionContext()));
            result.setSuccessKey(strings[33]);
        }
        catch (Exception exception) {
            result.setErrorKey(strings[34]);
            logger.log(Level.WARNING, exception.getMessage(), exception);
        }
    }

    void uploadPublicKey(KeystoreUploadRequest keystoreUploadRequest, ResponseResult result) {
        OutputStream outputStream = null;

        try {
            // Reads a PGP public key ring from the uploaded stream and writes it to the ring file,
            // the same file that importPgpKey writes and deletePublicKey removes.
            PGPPublicKeyRing publicKeyRing = PgpKeyRings.readPublicKeyRing(
                keystoreUploadRequest.getUploadedFile().getInputStream());

            writePublicKeyRing(publicKeyRing, getKeyStoreFolder(keystoreUploadRequest.getConnectionContext()));
            result.setSuccessKey(strings[2]);
        }
        catch (Exception exception) {
            result.setErrorKey(strings[1]);
            logger.log(Level.WARNING, exception.getMessage(), exception);
        }
        finally {
            IOTools.close(outputStream);
        }
    }

    private void deletePrivateKey(DeletePrivateKeyMsg msg, ResponseResult result) {
        try {
            // Resolved with directory creation off, so a missing file is reported rather than
            // created.
            VirtualFile keystoreFile = resolveStorePath(getKeyStoreFolder(msg.getConnectionContext()), false);

            if (!keystoreFile.exists()) {
                throw new FileNotFoundException(keystoreFile.getPath());
            }
            keystoreFile.delete(false);
            result.setSuccessKey(strings[31]);
        }
        catch (FileNotFoundException fileNotFoundException) {
            result.setErrorKey(strings[32]);
            logger.warning(strings[30]);
        }
        catch (Exception exception) {
            result.setErrorKey(strings[29]);
            logger.log(Level.WARNING, exception.getMessage(), exception);
        }
    }

    private void deletePublicKey(DeletePublicKeyMsg msg, ResponseResult result) {
        try {
            // Same flow as deletePrivateKey, but on the ring path and with its own message keys.
            VirtualFile keyRingFile = resolveRingPath(getKeyStoreFolder(msg.getConnectionContext()), false);

            if (!keyRingFile.exists()) {
                throw new FileNotFoundException(keyRingFile.getPath());
            }
            keyRingFile.delete(false);
            result.setSuccessKey(strings[16]);
        }
        catch (FileNotFoundException fileNotFoundException) {
            result.setErrorKey(strings[18]);
            logger.warning(strings[15]);
        }
        catch (Exception exception) {
            result.setErrorKey(strings[17]);
            logger.log(Level.WARNING, exception.getMessage(), exception);
        }
    }

    /**
     * All key reads and writes go through the connection of the SessionContext stored for this
     * connection under OPERATION_CONTEXT. Any other type stored there causes a ClassCastException.
     */
    private VirtualFileSystem getKeyStoreFolder(ConnectionContext context) {
        return ((SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(context)).connection;
    }

    /**
     * Writes the key's getEncoded bytes from offset 0 into the store file, creating the directory
     * if needed. The stream is closed in finally even when the write throws.
     */
    private void writePublicKey(PublicKey key, VirtualFileSystem keyStoreFolder)
        throws IOException, InvalidDirectoryException {
        OutputStream outputStream = null;

        try {
            VirtualFile keystoreFile = resolveStorePath(keyStoreFolder, true);

            outputStream = keystoreFile.getOutputStream(0L);
            outputStream.write(key.getEncoded());
        }
        finally {
            IOTools.close(outputStream);
        }
    }

    private void writePublicKeyRing(PGPPublicKeyRing keyRing, VirtualFileSystem keyStoreFolder) throws Exception {
        OutputStream outputStream = null;

        try {
            VirtualFile keyRingFile = resolveRingPath(keyStoreFolder, true);

            outputStream = keyRingFile.getOutputStream(0L);
            PgpKeyRings.writePublicKeyRing(keyRing, outputStream);
        }
        finally {
            IOTools.close(outputStream);
        }
    }

    /**
     * Writes only the public part exported from the secret ring, to the ring file and not the
     * store file.
     */
    private void writeSecretKeyRing(PGPSecretKeyRing secretKey, VirtualFileSystem keyStoreFolder) throws Exception {
        OutputStream outputStream = null;

        try {
            VirtualFile keyRingFile = resolveRingPath(keyStoreFolder, true);

            outputStream = keyRingFile.getOutputStream(0L);
            PgpKeyRings.exportPublicKeyRing(secretKey, outputStream);
        }
        finally {
            IOTools.close(outputStream);
        }
    }

    /**
     * Store path is strings[0]; the ring path below is strings[28]. The flag is passed through to
     * resolveFile unchanged.
     */
    private VirtualFile resolveStorePath(VirtualFileSystem fileSystem, boolean createNonExistentDirectory)
        throws InvalidDirectoryException, IOException {
        return resolveFile(strings[0], fileSystem, createNonExistentDirectory);
    }

    private VirtualFile resolveRingPath(VirtualFileSystem fileSystem, boolean createNonExistentDirectory)
        throws InvalidDirectoryException, IOException {
        return resolveFile(strings[28], fileSystem, createNonExistentDirectory);
    }

    // Resolves the file and, when requested and the file is missing, creates its directory first.
    private VirtualFile resolveFile(String path, VirtualFileSystem fileSystem, boolean createNonExistentDirectory)
        throws InvalidDirectoryException, IOException {
        VirtualFile keyStoreFile = fileSystem.resolve(path);

        // If the file exists, or the flag is false, it is returned as is and may not exist.
        // Callers passing false check exists() themselves.
        if (!keyStoreFile.exists() && createNonExistentDirectory) {
            VirtualFile parent = fileSystem.resolve(
                VirtualPathTools.normalize(keyStoreFile.getPath()));

            parent.createDirectory();
        }
        return keyStoreFile;
    }

    private static char[] toScrambledChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            // Only one-character input gets this XOR with 72; other input is unchanged.
            chars[0] ^= 72;
        }
        return chars;
    }

    // Restores an encoded string by XOR with a repeating five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // Position i uses the key value at i % 5, so position 0 uses 29 and position 6 uses
            // 112.
            chars[i] ^= decodeRootValue(i % 5);
        }
        return new String(chars).intern();
    }

    private static int decodeRootValue(int i) {
        switch (i) {
            case 0:
                return 29;
            case 1:
                return 112;
            case 2:
                return 57;
            case 3:
                return 73;
            default:
                return 72;
        }
    }
}
