/*
 * Turns a remote resource descriptor into a connected file transfer. resolve hands this factory,
 * which implements the handler interface for each descriptor type, to the descriptor's accept
 * method. The handle overload that runs builds the FTP, FTPS, SFTP, WebDAV or AFTP transfer,
 * applies its timeout and debug log stream, and leaves it in the shared transfer field, which
 * resolve then returns. create connects that transfer and wraps it as a Resource. Because transfer
 * is instance state written by handle and read by resolve, create is synchronized.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.AftpFileTransfer;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsImplicitTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.filetransfer.WebDavFileTransfer;
import com.elrorio.inet.mft.AftpReverseProxyDescriptor;
import com.elrorio.inet.mft.KeyPairRequest;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.RemoteResourceDescriptor;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.io.NullOutputStream;
import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.resources.Resource;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.ResourceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceTransferFactory implements FtpResourceDescriptor.Handler, SftpResourceDescriptor.Handler, WebDavResourceDescriptor.Handler, AftpReverseProxyDescriptor.Handler, ResourceFactory {

    private final EventContext eventContext;
    /**
     * Holds the transfer built by the most recent handle call; nothing clears it between calls.
     */
    private FileTransfer transfer;

    public ResourceTransferFactory(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
    }

    /**
     * The cast means only a RemoteResourceDescriptor is accepted; any other descriptor type throws
     * ClassCastException.
     */
    public FileTransfer resolve(ResourceDescriptor descriptor) throws Exception {
        ((RemoteResourceDescriptor) descriptor).accept(this);
        return transfer;
    }

    /** Connects a transfer to the descriptor's remote resource. */
    public synchronized Resource create(ResourceDescriptor descriptor) throws CreationException {
        // Any exception from resolving or connecting, including that ClassCastException, is
        // rethrown wrapped in CreationException.
        try {
            FileTransfer connected = resolve(descriptor);
            connected.connect();
            // A WebDAV descriptor gets a WebDavResource. The cast matches because
            // handle(WebDavResourceDescriptor) always builds a WebDavFileTransfer.
            if (descriptor instanceof WebDavResourceDescriptor) {
                return new WebDavResource(descriptor, (WebDavFileTransfer) connected);
            }
            return new FileTransferResource(descriptor, connected);
        } catch (Exception e) {
            throw new CreationException(e);
        }
    }

    
    /**
     * Picks the FTP variant by comparing the connection type with three strings: strings[9] gives
     * FtpTransfer, strings[10] gives explicit FtpsTransfer, strings[8] gives FtpsImplicitTransfer,
     * and any other value falls back to plain FtpTransfer. Every path then sets the timeout,
     * passive mode and debug stream.
     */
    public void handle(FtpResourceDescriptor descriptor) throws Exception {
        boolean debug = FileTransferResource.debugEnabled;
        
        String connectionType = descriptor.getConnectionType();
        if (strings[9].equals(connectionType)) {
            createFtpTransfer(descriptor);
            if (!debug) {
                transfer.setTimeout((int) descriptor.getTimeout());
                transfer.setPassive(descriptor.getPassive());
                configureDebugStream(descriptor.getLogDirectory(), descriptor.getHost());
                return;
            }
        }

        if (strings[10].equals(connectionType)) {
            createFtpsTransfer(descriptor);
            if (!debug) {
                transfer.setTimeout((int) descriptor.getTimeout());
                transfer.setPassive(descriptor.getPassive());
                configureDebugStream(descriptor.getLogDirectory(), descriptor.getHost());
                return;
            }
        }

        if (strings[8].equals(connectionType)) {
            createFtpsImplicitTransfer(descriptor);
            if (debug) {
                createFtpTransfer(descriptor);
            }
        } else {
            createFtpTransfer(descriptor);
        }

        transfer.setTimeout((int) descriptor.getTimeout());
        transfer.setPassive(descriptor.getPassive());
        configureDebugStream(descriptor.getLogDirectory(), descriptor.getHost());
    }

    /**
     * One descriptor timeout is used for both the connection and the read timeout. When a key
     * provider is present, it is visited by a KeyProviderHandler that receives the event context
     * and these same parameters before the SftpTransfer is built from them.
     */
    public void handle(SftpResourceDescriptor descriptor) throws Exception {
        boolean debugEnabled = FileTransferResource.debugEnabled;
        
        SshParameters parameters = new SshParameters(descriptor.getHost(), descriptor.getPort(), descriptor.getUsername(), descriptor.getPassword());
        parameters.setConnectionTimeout(descriptor.getTimeout());
        parameters.setReadingTimeout(descriptor.getTimeout());

        if (descriptor.getKeyProvider() != null) {
            descriptor.getKeyProvider().accept(new KeyProviderHandler(eventContext, parameters));
        }

        SftpConfiguration configuration = new SftpConfiguration();
        configuration.setUseAdaptiveConnection(descriptor.isUseAdaptiveConnection());
        configuration.setStartSubsystemReplyNeeded(descriptor.isStartSubsystemReplyRequired());

        // Unlike FTP, no passive mode is set for SFTP; only the timeout and the debug stream.
        this.transfer = new SftpTransfer(parameters, configuration);
        transfer.setTimeout((int) descriptor.getTimeout());
        configureDebugStream(descriptor.getLogDirectory(), descriptor.getHost());

        if (AbstractEvent.flipped) {
            FileTransferResource.debugEnabled = !debugEnabled;
        }

    }

    /**
     * The login passed to the transfer is the username and domain combined through a format
     * string, and the password is passed unchanged. No timeout is set on this path.
     */
    public void handle(WebDavResourceDescriptor descriptor) throws Exception {
        String url = buildWebDavUrl(descriptor);

        String formatted = String.format(strings[7], descriptor.getUsername(), descriptor.getDomain());
        this.transfer = new WebDavFileTransfer(url, formatted, descriptor.getPassword());
        configureDebugStream(descriptor.getLogDirectory(), descriptor.getHost());
    }

    public void handle(AftpReverseProxyDescriptor descriptor) throws Exception {
        // Transport type and security mode are converted into the file-transfer library's own
        // types before construction.
        this.transfer = new AftpFileTransfer(descriptor.getHost(), descriptor.getPort(), descriptor.getUsername(), descriptor.getPassword(),
                descriptor.getTransportType().asFileTransferTransportType(),
                descriptor.getSecurityMode().asFileTransferSecurityMode());

        // A null timeout is replaced by Long.MAX_VALUE, which means no practical limit. This value
        // is passed as a long and is not cast to int as on the FTP path.
        transfer.setTimeout(
                (descriptor.getTimeoutMillis() != null) ?
                        descriptor.getTimeoutMillis() :
                        Long.MAX_VALUE);
        configureDebugStream(descriptor.getLogDirectory(), descriptor.getHost());
    }

    /**
     * A key provider, if set, is visited with an FtpsClientCertificateHandler bound to the new
     * transfer before that transfer is stored in the field.
     */
    private void createFtpsImplicitTransfer(FtpResourceDescriptor descriptor) throws Exception {
        FtpsImplicitTransfer implicitTransfer = new FtpsImplicitTransfer(descriptor.getHost(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPort());
        if (descriptor.getKeyProvider() != null) {
            descriptor.getKeyProvider().accept(new FtpsClientCertificateHandler(eventContext, implicitTransfer));
        }
        transfer = implicitTransfer;
    }

    /**
     * Built the same way as the implicit variant, from host, credentials and port, with the same
     * optional client-certificate step.
     */
    private void createFtpsTransfer(FtpResourceDescriptor descriptor) throws Exception {
        FtpsTransfer ftpsTransfer = new FtpsTransfer(descriptor.getHost(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPort());
        if (descriptor.getKeyProvider() != null) {
            descriptor.getKeyProvider().accept(new FtpsClientCertificateHandler(eventContext, ftpsTransfer));
        }
        transfer = ftpsTransfer;
    }

    /**
     * Plain FTP has no key provider step.
     */
    private void createFtpTransfer(FtpResourceDescriptor descriptor) {
        transfer = new FtpTransfer(descriptor.getHost(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPort());
    }

    private KeyStore loadKeyStore(String alias) throws Exception {
        KeyPairRequest keyPairRequest = eventContext.post(new KeyPairRequest(alias));
        KeyStore store = KeyStoreTools.create(strings[3], "", null);
        store.setKeyEntry(alias, keyPairRequest.getPrivateKey(), new char[0], keyPairRequest.getCertificates());
        return store;
    }

    private KeyPair loadKeyPair(String alias) throws Exception {
        KeyPairRequest keyPairRequest = eventContext.post(new KeyPairRequest(alias));
        return new KeyPair(keyPairRequest.getCertificates()[0].getPublicKey(), keyPairRequest.getPrivateKey());
    }

    /**
     * getUseSsl picks between two scheme constants. A missing or invalid path becomes an empty
     * string, so the format still receives protocol, host, port and path in that order.
     */
    private String buildWebDavUrl(WebDavResourceDescriptor descriptor) {
        String protocol = descriptor.getUseSsl() ? ResourceTransferFactory.strings[6] : ResourceTransferFactory.strings[5];

        String path = StringTools.isValidString(descriptor.getPath()) ?
                descriptor.getPath() :
                "";

        return String.format(ResourceTransferFactory.strings[4], protocol, descriptor.getHost(), descriptor.getPort(), path);
    }

    /**
     * Without a usable log directory, debugging is turned off and output goes to a
     * NullOutputStream, so on that path the transfer still gets a non-null debug stream.
     */
    private void configureDebugStream(String logDirectory, String uniquePrefix) {
        if (!StringTools.isValidString(logDirectory)) {
            transfer.setDebugStream(new PrintStream(new NullOutputStream()));
            transfer.setDebug(false);
            return;
        }

        try {
            File directory = ensureDirectory(logDirectory);
            // Each connection logs to its own new file in the directory, named with the host as
            // prefix, so repeated connections never overwrite each other. Appending "" turns a
            // null host into the text "null". createTempFile rejects a prefix shorter than three
            // characters.
            File file = File.createTempFile(uniquePrefix + "", strings[0], directory);
            PrintStream printStream = new PrintStream(new FileOutputStream(file));
            transfer.setDebugStream(printStream);
            transfer.setDebug(true);
        } catch (Exception e) {
            logError(e);
        }
    }

    private File ensureDirectory(String logDirectory) throws Exception {
        FileTools.createDirectory(logDirectory);
        return new File(logDirectory);
    }

    /**
     * Logs the exception at WARNING level, and only does the work when that level is enabled for
     * the logger.
     */
    private void logError(Exception e) {
        Logger logger = Logger.getLogger(strings[1]);
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[2], e);
        }
    }

    /**
     * All text constants this class uses, built once when the class loads by toXorChars and then
     * decodeString.
     */
    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    /**
     * Only a one-character input is altered, XORed with 11; any other length is returned
     * unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 11);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index modulo 5 through 38, 11, 4, 54 and 11.
     * For example, index 3 uses 54. The result is interned.
     */
    private static String decodeString(char[] chars) {
        char[] result = chars;
        for (int i = 0, length = result.length; i < length; i++) {
            result[i] = (char) (result[i] ^
                    (i % 5 == 0 ? 38 :
                            (i % 5 == 1 ? 11 :
                                    (i % 5 == 2 ? 4 : (i % 5 == 3 ? 54 : 11)))));
        }
        return new String(result).intern();
    }
}
