/*
 * Implements the file transfer client over a single MessageSession. connect opens a raw connection
 * through settings.server, wraps it in the session, optionally sets up protection and then sends
 * credentials. Each file operation builds one request message and exchanges it on that session;
 * where a result is expected, it casts the reply to a message type and reads one field. Downloads
 * and uploads run as a Lifecycle kept in transfer, so close can stop the latest one. isConnected
 * only checks whether session is set, and every operation needs a successful connect first.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.SyncRawConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Transfer client implementation.
 *
 * @see FileTransferClient
 */
public class ConnectionClient2 implements FileTransferClient {

    /**
     * Two hours in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000. It is only passed to
     * descriptor.getNormalizedTimeout when an upload starts.
     */
    public static final long DEFAULT_TIMEOUT = 2 * 60 * 60 * 1000L;

    private ConnectionConfig settings;

    private ConnectionDescriptor descriptor;

    /**
     * Null until openConnection assigns it, and null again after disconnect; file operations
     * called while it is null throw NullPointerException.
     */
    private MessageSession session;

    /**
     * Holds only the most recent download or upload, because each new transfer replaces the
     * reference; close stops only the one held here.
     */
    private Lifecycle transfer;

    private static final String[] TO_STRING_PARTS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * Creates new instance.
     *
     * @param settings client settings
     * @param descriptor destination config
     */
    public ConnectionClient2(ConnectionConfig settings, ConnectionDescriptor descriptor) {
        Assert.notNull(settings);
        this.settings = settings;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    /**
     * If opening or authenticating fails, disconnect runs before the exception is rethrown, so a
     * half-opened session is closed and isConnected reports false again.
     */
    public void connect() throws IOException {
        try {
            openConnection();
            authenticate();
        } catch (IOException e) {
            disconnect();
            throw e;
        }
    }

    public void disconnect() {
        // Has no effect when already disconnected, so calling it twice or after a failed connect
        // does nothing.
        if (isConnected()) {
            session.sendQuietly(new QuitOperation());
            session.close();
            // Clearing the field is what makes isConnected report false.
            session = null;
        }
    }

    public boolean isConnected() {
        return session != null;
    }

    public void deleteFile(String path) throws IOException {
        session.exchange(new CommandOperation(path));
    }

    public void deleteDirectory(String path, boolean recursive) throws IOException {
        session.exchange(new FlaggedStringMessage(path, recursive));
    }

    public void rename(String currentPath, String newPath) throws IOException {
        session.exchange(new NamedValueOperation(currentPath, newPath));
    }

    public FileEntry2 getFileInfo(String path) throws IOException {
        // The reply is cast to EntryMessage; a reply of any other type throws ClassCastException.
        return ((EntryMessage) session.exchange(new NamedMessage(path))).entry;
    }

    public List<FileEntry2> listFiles(String path) throws IOException {
        // Same pattern with ListMessage: the reply is cast and its items field is returned.
        return ((ListMessage) session.exchange(new TextMessage(path))).items;
    }

    public void setTimestamp(String path, long timestamp) throws IOException {
        session.exchange(new NamedLongMessage(path, timestamp));
    }

    public String resolvePath(String currentPath, String relativePath) throws IOException {
        // The reply is cast to StringMessage, and only its value field is returned.
        return ((StringMessage) session.exchange(new StringPairMessage(currentPath, relativePath))).value;
    }

    public byte[] downloadBytes(String path) throws IOException {
        return ((BytesResponse) session.exchange(new PathRequest(path))).data;
    }

    public void download(String path, long size, OutputStream out, ProgressListener2 progressListener) throws IOException {
        // The transfer is stored before start is called, so close can reach it.
        transfer = new DownloadTransfer(session, path, size, out, progressListener);
        transfer.start();
    }

    public void upload(InputStream stream, String remotePath, long localSize, final ProgressListener2 progressListener) throws IOException {
        // Timeout, buffer size and executor are read when this method is called, so a later
        // setSettings or setDescriptor changes later uploads but not one already built.
        transfer = new StreamUploader(session,
                descriptor.getNormalizedTimeout(DEFAULT_TIMEOUT),
                stream,
                remotePath,
                localSize,
                settings.bufferSize,
                settings.executor,
                progressListener);
        transfer.start();
    }

    /**
     * Only stops the current transfer; the session stays open until disconnect.
     */
    public void close() {
        if (transfer != null) {
            transfer.stop();
        }
    }

    public InputStream openReadStream(String path, long size) throws IOException {
        return new BufferedMessageInputStream(session, path, size);
    }

    public OutputStream openWriteStream(String path, long size) throws IOException {
       return new RemoteOutputStream(session, path, size, settings.executor);
    }

    public ConnectionConfig getSettings() {
        return settings;
    }

    /**
     * A new config is used by the next connect and by later transfers; an open session keeps the
     * codec, pool and logger it was built with.
     */
    public void setSettings(ConnectionConfig settings) {
        Assert.notNull(settings);
        this.settings = settings;
    }

    public ConnectionDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ConnectionDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    public String toString() {
        // The parts are taken in the order 2, 0, 3, 1 to label settings, descriptor, session and
        // transfer.
        return TO_STRING_PARTS[2] + settings + TO_STRING_PARTS[0] + descriptor + TO_STRING_PARTS[3] + session + TO_STRING_PARTS[1] + transfer + '}';
    }

    private void openConnection() throws IOException {
        SyncRawConnection connection = settings.server.connect(descriptor);
        session = new MessageSession(connection,
                settings.codec,
                settings.requestId,
                settings.connectionPool,
                settings.logger);
        // ping runs before any protection exchange; with NO_PROTECTION nothing else happens before
        // authentication.
        session.ping();
        if (settings.protectionLevel != ProtectionLevel.NO_PROTECTION) {
            // The DispatchHandler exchange comes before protectConnection, and connect calls
            // authenticate only after both finish, so credentials go out after protection is set
            // up.
            session.exchange(new DispatchHandler());
            session.protectConnection();
        }
    }

    private void authenticate() throws IOException {
        // The credentials object writes itself to the session, so which messages are sent depends
        // on its type.
        settings.credentials.send(session);
    }

    /**
     * First step of decoding an obfuscated string constant.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character literal is XOR-ed here and again at index 0 in decode.
        if (chars.length == 1) {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    /**
     * Second step of decoding an obfuscated string constant.
     */
    private static String decode(char[] chars) {
        // Keys cycle by i % 5, and the array is changed in place before interning.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
