/*
 * Receives a directory tree from an SCP peer and writes it into a virtual file store, starting at
 * rootPath. perform resolves the root, sends OK and reads one entry. An end message closes the
 * current level, a file message streams the announced number of bytes into a new output stream,
 * and any other message is treated as a directory, which is created and then filled through
 * receiveChildren. currentDirectory is swapped and restored around each nested directory, while
 * currentFile, fileTime, outputStream and bytesReceived hold per-entry state shared by the
 * helpers. Failures are reported to the peer as a fatal error and then rethrown.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.scp.ScpConnection;
import com.elrorio.inet.scp.messages.DirectoryMessage;
import com.elrorio.inet.scp.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.messages.FatalErrorMessage;
import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.WarningMessage;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DirectoryDownloadOperation extends ScpTransfer
{
    private String rootPath;
    private boolean preserveTimes;
    /**
     * Directory that incoming entry names resolve against; receiveDirectory saves it before
     * descending and puts it back afterwards.
     */
    private VirtualFile currentDirectory;
    /**
     * Set to null when an end message arrives; receiveChildren treats null as the signal to stop
     * reading entries at the current level.
     */
    private VirtualFile currentFile;
    /**
     * Filled only when preserveTimes is set; it is read before each entry's message and applied
     * only after that file's stream is closed.
     */
    private long fileTime;
    private OutputStream outputStream;
    private long bytesReceived;

    public DirectoryDownloadOperation(
        ScpConnection connection, VirtualFileStore fileSystem, SessionContext fileContext,
        String rootPath, boolean preserveTimes, int bufferSize) {
        super(connection, fileSystem, fileContext, bufferSize);
        Assert.notNull(rootPath);
        this.rootPath = rootPath;
        this.preserveTimes = preserveTimes;
    }

    @Override
    public void perform() throws Exception {
        try {
            openRoot();
            // OK is sent only after the root resolves, so a bad root path becomes a fatal error
            // before the peer sends any entry.
            sendOk();
            receiveEntry();
        } catch (Exception err) {
            // The peer is told about the failure first; the same exception is then rethrown, so
            // the caller still sees the original error.
            sendFatalError(err);
            throw err;
        }
    }

    private void openRoot() throws Exception {
        VirtualFile rootFile = fileSystem.resolveFile(fileContext, rootPath);
        currentDirectory = rootFile;
    }

    private void receiveEntry() throws Exception {
        // With preserveTimes on, a modification time is read before every entry message, end
        // messages included.
        readTime();
        Message message = connection.read();
        // Peer warnings and fatal errors become IOExceptions here, before any of the casts below
        // can run.
        checkMessage(message);
        if (isEndMessage(message)) {
            sendOk();
            // Clearing currentFile marks this directory level as finished for the loop in
            // receiveChildren.
            currentFile = null;
            return;
        }
        if (isFileMessage(message)) {
            receiveFile((FileMessage)message);
            return;
        } else {
            // Any message that is neither an end nor a file message is cast to DirectoryMessage.
            receiveDirectory((DirectoryMessage)message);
            return;
        }
    }

    private void readTime() throws Exception {
        if (preserveTimes) {
            fileTime = readModificationTime();
        }
    }

    private void checkMessage(Message message) throws IOException {
        if (message instanceof WarningMessage || message instanceof FatalErrorMessage) {
            throw new IOException(errorPrefix + message);
        }
    }

    private boolean isEndMessage(Message message) {
        return message instanceof EndDirectoryMessage;
    }

    private boolean isFileMessage(Message message) {
        return message instanceof FileMessage;
    }

    private void receiveFile(FileMessage fileMessage) throws Exception {
        // The name is checked before it is resolved, so an entry can only be created directly
        // inside currentDirectory.
        checkEntryName(fileMessage.name);
        selectFile(fileMessage.name);
        // OK is sent after the target is chosen but before the stream opens; the peer may start
        // sending file bytes once it has this OK.
        sendOk();
        try {
            openFileStream();
            copyFileContents(fileMessage.length);
            finishFile();
            // The stream is closed before the time is applied; cleanup in the finally block closes
            // it again if any earlier step throws.
            closeStream();
            applyTime();
        } finally {
            cleanup();
        }
    }

    private void selectFile(String fileName) {
        currentFile = currentDirectory.resolve(fileName);
    }

    private void openFileStream() throws Exception {
        outputStream = fileSystem.openOutputStreamFor(fileContext, currentFile, 0L);
    }

    private void copyFileContents(long length) throws Exception {
        int read;
        // With bufferSize 8192 and length 20000, the reads ask for at most 8192, 8192 and 3616
        // bytes, so nothing past the announced length is taken from the connection.
        bytesReceived = 0L;
        try {
            byte[] buffer = new byte[bufferSize];
            long bufferSizeToRead = Math.min(buffer.length, length);
            InputStream inputStream = connection.getInputStream();
            // The loop ends when length bytes have arrived or the stream ends; for a zero length
            // nothing is read.
            while (bytesReceived < length && !isEndOfStream(read = inputStream.read(buffer, 0, (int)bufferSizeToRead))) {
                fileSystem.setSessionLimit(fileContext, bytesReceived);
                outputStream.write(buffer, 0, read);
                bytesReceived += read;
                bufferSizeToRead = Math.min(buffer.length, length - bytesReceived);
            }
            outputStream.flush();
            // On success setCreated gets the received count; on failure setPermissions gets the
            // partial count, and the error is rethrown.
            fileSystem.setCreated(fileContext, currentFile, bytesReceived);
        } catch (Exception err) {
            fileSystem.setPermissions(fileContext, currentFile, bytesReceived);
            throw err;
        }
    }

    private void finishFile() throws Exception {
        // After the data, the peer's acknowledgement is read and then answered with OK.
        readAck();
        sendOk();
    }

    private void closeStream() {
        IOTools.close(outputStream);
    }

    private void applyTime() throws Exception {
        if (preserveTimes) {
            currentFile.setLastModified(fileTime);
        }
    }

    private void cleanup() {
        closeStream();
    }

    private void receiveDirectory(DirectoryMessage directoryMessage) throws Exception {
        VirtualFile lastDirectory = currentDirectory;
        enterDirectory(directoryMessage.name);
        // The directory is created in the store before OK is sent, so it exists before any of its
        // children arrive.
        fileSystem.createDirectory(fileContext, currentDirectory.getPath());
        sendOk();
        receiveChildren();
        // Restoring the saved directory lets later sibling entries resolve against the parent
        // again.
        currentDirectory = lastDirectory;
    }

    private void enterDirectory(String sDirectoryName) throws Exception {
        checkEntryName(sDirectoryName);
        String fullDirectoryPath = currentDirectory.resolve(sDirectoryName).getPath();
        currentDirectory = fileSystem.resolveFile(fileContext, fullDirectoryPath);
    }

    private void receiveChildren() throws Exception {
        // The do-while reads at least one entry, so an empty directory still consumes its end
        // message.
        do {
            receiveEntry();
        } while (currentFile != null);
    }

    private static void checkEntryName(String name) throws IOException {
        // Rejects null, empty, "." and "..", and any name containing '/' or '\\', so a
        // peer-supplied name cannot leave the target directory.
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
            || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
            throw new IOException("Unexpected file name: " + name);
        }
    }

    private static char[] toXorChars(String chars) {
        char[] charArr = chars.toCharArray();
        // A one-character input is XORed here with the same value that decodeString uses at index
        // 4.
        if (charArr.length == 1) {
            charArr[0] ^= 106;
        }
        return charArr;
    }

    // Decodes the obfuscated string constant.
    private static String decodeString(char[] chars) {
        // Each char is XORed with a key chosen by its index modulo 5, so the five keys repeat in a
        // cycle; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Prefix added in front of the peer's message text when checkMessage turns a warning or fatal
     * error into an IOException.
     */
    private static final String errorPrefix = decodeString(toXorChars(""));

}
