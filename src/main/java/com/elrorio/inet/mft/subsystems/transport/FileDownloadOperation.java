/*
 * Receives a single file from an SCP peer into a virtual file store. perform runs a fixed
 * sequence. It resolves the target directory and sends OK, optionally reads a modification time,
 * reads and checks the file header, and opens the output stream. It then copies exactly the
 * announced length, exchanges the final acknowledgements, closes the stream and applies the time.
 * The header kept in fileMessage supplies both the name and the byte count for the copy loop.
 * Errors are sent to the peer as a fatal error and rethrown, and the finally block closes the
 * output stream on every path.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.scp.ScpConnection;
import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDownloadOperation extends ScpTransfer
{
    private final String localPath;
    private final boolean preserveTimes;
    /**
     * Directory that the name from the incoming header is resolved against.
     */
    private VirtualFile parentDirectory;
    private VirtualFile targetFile;
    private long fileTime;
    private OutputStream outputStream;
    /**
     * Set by readFileMessage; copyFileContents reads its length field as the number of bytes to
     * copy.
     */
    private FileMessage fileMessage;
    private long bytesReceived;


    public FileDownloadOperation(
        ScpConnection connection, VirtualFileStore fileSystem, SessionContext fileContext,
        String localPath, boolean preserveTimes, int bufferSize) {
        super(connection, fileSystem, fileContext, bufferSize);
        Assert.notNull(localPath);
        this.localPath = localPath;
        this.preserveTimes = preserveTimes;
    }

    @Override
    public void perform() throws Exception {
        try {
            openTarget();
            readTime();
            readFileMessage();
            copyFileContents();
            finishFile();
            closeStream();
            // Runs after the stream is closed; failures inside applyTime are only logged, so a
            // file whose time cannot be set still counts as received.
            applyTime();
        } catch (Exception err) {
            sendFatalError(err);
            throw err;
        } finally {
            cleanup();
        }
    }

    @Override
    public String toString() {
        return strings[9] + localPath + '\'' +
               strings[6] + preserveTimes +
               strings[10] + parentDirectory +
               strings[5] + targetFile +
               strings[8] + fileTime +
               strings[7] + outputStream +
               strings[2] + fileMessage +
               strings[4] + bytesReceived +
               strings[3] + super.toString();
    }


    private void openTarget() throws Exception {
        VirtualFile path = fileSystem.resolveFile(fileContext, localPath);
        // If localPath is itself a directory it is used as the parent; otherwise the store
        // resolves the normalized form of localPath.
        parentDirectory = path.isDirectory() ? path : fileSystem.resolveFile(fileContext, VirtualPathTools.normalize(localPath));
        // OK is sent only once the target resolves, which invites the peer to send its time or
        // file header.
        sendOk();
    }

    private void readTime() throws Exception {
        if (preserveTimes) {
            fileTime = readModificationTime();
        }
    }

    private void readFileMessage() throws Exception {
        Message message = connection.read();
        // Anything other than a FileMessage, including directory messages and peer errors, is
        // rejected before the cast.
        checkMessage(message);
        fileMessage = (FileMessage) message;
        // The name is checked before it is resolved, so the file can only be created directly
        // inside parentDirectory.
        checkEntryName(fileMessage.name);
        targetFile = parentDirectory.resolve(fileMessage.name);
        // The output stream opens before OK is sent, so a store that refuses the file fails before
        // the peer sends any data.
        outputStream = fileSystem.openOutputStreamFor(fileContext, targetFile, 0L);
        sendOk();
    }

    private void checkMessage(Message message) throws IOException {
        if (!(message instanceof FileMessage)) {
            throw new IOException(strings[0] + message);
        }
    }

    /**
     * Rejects null, empty, "." and "..", and any name containing '/' or '\\'.
     */
    private static void checkEntryName(String name) throws IOException {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
            || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
            throw new IOException("Unexpected file name: " + name);
        }
    }

    private void copyFileContents() throws Exception {
        int read;
        try {
            byte[] buffer = new byte[bufferSize];
            // With bufferSize 8192 and length 10000, the reads ask for 8192 and then 1808 bytes,
            // so nothing past the file's data is read from the connection.
            long bufferSizeToRead = Math.min(buffer.length, fileMessage.length);
            InputStream inputStream = connection.getInputStream();
            // bytesReceived starts from its field default of zero; the loop ends at the announced
            // length or when the stream ends.
            while (bytesReceived < fileMessage.length &&
                !isEndOfStream(read = inputStream.read(buffer, 0, (int) bufferSizeToRead))) {
                fileSystem.setSessionLimit(fileContext, bytesReceived);
                outputStream.write(buffer, 0, read);
                bytesReceived += read;
                bufferSizeToRead = Math.min(buffer.length, fileMessage.length - bytesReceived);
            }
            outputStream.flush();
            // On success setCreated gets the received count; on failure setPermissions gets the
            // partial count, and the error is rethrown.
            fileSystem.setCreated(fileContext, targetFile, bytesReceived);
        } catch (Exception err) {
            fileSystem.setPermissions(fileContext, targetFile, bytesReceived);
            throw err;
        }
    }

    private void finishFile() throws Exception {
        // The peer's acknowledgement after the data is read and then answered with OK.
        readAck();
        sendOk();
    }

    private void closeStream() {
        IOTools.close(outputStream);
    }

    private void applyTime() {
        try {
            if (preserveTimes) {
                targetFile.setLastModified(fileTime);
            }
        } catch (Exception err) {
            // Logged with the strings[1] text instead of being thrown.
            logWarning(strings[1], err);
        }
    }

    private void cleanup() {
        closeStream();
    }

    private static char[] toXorChars(String chars) {
        char[] charArr = chars.toCharArray();
        if (charArr.length == 1) {
            charArr[0] ^= 4;
        }
        return charArr;
    }

    // Decodes the obfuscated string constants.
    private static String decodeString(char[] chars) {
        // Each char is XORed with a key chosen by its index modulo 5, so the five keys repeat in a
        // cycle; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Eleven entries: [0] is the prefix for the unexpected-message error, [1] is the time warning
     * text, and [2] to [10] are the toString labels.
     */
    private static final String strings[] = {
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

}
