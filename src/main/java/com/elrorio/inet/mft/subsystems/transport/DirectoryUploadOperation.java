/*
 * Sends a directory tree from a virtual file store to an SCP peer. perform waits for the peer's
 * first acknowledgement, resolves localPath and calls sendEntry. sendEntry emits an optional time
 * message, a directory header, every child and an end-of-directory message. Child directories
 * recurse into sendEntry, with currentDirectory swapped and restored around the call. Child files
 * go through sendFile, which sends a file header and then streams fileSize bytes. currentFile,
 * fileSize, inputStream and bytesSent describe the file being sent and are overwritten for each
 * file; failures go to the peer as a fatal error and are rethrown.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.scp.ScpConnection;
import com.elrorio.inet.scp.messages.DirectoryMessage;
import com.elrorio.inet.scp.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

public class DirectoryUploadOperation extends ScpTransfer
{
    private final String localPath;
    private final boolean preserveTimes;
    /**
     * Passed as the second DirectoryMessage argument for every directory sent, nested ones
     * included; the first argument is the directory's own name.
     */
    private final String directoryName;
    /**
     * The same permissions string goes into the FileMessage header of every file in the tree.
     */
    private final String permissions;
    private VirtualFile currentDirectory;
    private VirtualFile currentFile;
    /**
     * Read from getLength before the stream opens; it is both the length announced in the header
     * and the limit for the copy loop.
     */
    private long fileSize;
    private InputStream inputStream;
    private long bytesSent;

    public DirectoryUploadOperation(
        ScpConnection connection, VirtualFileStore fileSystem, SessionContext fileContext,
        String localPath, boolean preserveTimes, String directoryName, String permissions, int bufferSize) {
        super(connection, fileSystem, fileContext, bufferSize);
        Assert.notNull(localPath);
        this.localPath = localPath;
        Assert.notNull(preserveTimes);
        this.preserveTimes = preserveTimes;
        Assert.notNull(directoryName);
        this.directoryName = directoryName;
        Assert.notNull(permissions);
        this.permissions = permissions;
    }

    @Override
    public void perform() throws Exception {
        // The first acknowledgement is read outside the try, so if it fails the error propagates
        // without a fatal error being sent.
        readAck();
        try {
            openSource();
            sendEntry();
        } catch (Exception err) {
            sendFatalError(err);
            throw err;
        }
    }

    @Override
    public String toString() {
        // Joins a label from strings with each field; the directory, file, stream and counter
        // fields show the state of the last entry handled.
        return strings[4] + localPath + '\'' +
               strings[2] + preserveTimes +
               strings[6] + directoryName + '\'' +
               strings[8] + permissions + '\'' +
               strings[7] + currentDirectory +
               strings[9] + currentFile +
               strings[5] + fileSize +
               strings[3] + inputStream +
               strings[1] + bytesSent +
               strings[0] + super.toString();
    }

    private void openSource() throws Exception {
        currentDirectory = fileSystem.resolveFile(fileContext, localPath);
    }

    private void sendEntry() throws Exception {
        // The order matters: the optional time comes first, then the header, then all children,
        // and finally the end message that closes this level.
        sendTimeMessage();
        sendDirectoryHeader();
        sendChildren();
        sendEndDirectory();
    }

    private void sendTimeMessage() throws Exception {
        if (preserveTimes) {
            long fileTime = currentDirectory.getLastModified();
            TimeMessage timeMessage = new TimeMessage(fileTime, fileTime);
            connection.exchange(timeMessage);
        }
    }

    private void sendDirectoryHeader() throws Exception {
        DirectoryMessage directoryMessage = new DirectoryMessage(
            currentDirectory.getName(), directoryName
        );
        connection.exchange(directoryMessage);
    }

    private void sendChildren() throws Exception {
        // Each listed element is cast to FileInfo; an element of any other type would throw
        // ClassCastException.
        Collection files = fileSystem.listFiles(fileContext, currentDirectory);
        VirtualFile lastDirectory = currentDirectory;
        for (Object file1 : files) {
            FileInfo fileInfo = (FileInfo) file1;
            if (fileInfo.isDirectory()) {
                // A child directory is resolved through the store by its full path and made
                // current, so the nested sendEntry names and lists it; restoring lastDirectory
                // afterwards lets later siblings resolve against the parent.
                String dirPath = currentDirectory.resolve(fileInfo.getName()).getPath();
                currentDirectory = fileSystem.resolveFile(fileContext, dirPath);
                sendEntry();
                currentDirectory = lastDirectory;
            } else {
                // A child file is only resolved against the current directory, and currentFile is
                // left pointing at it after sendFile returns.
                currentFile = currentDirectory.resolve(fileInfo.getName());
                sendFile();
            }
        }
    }

    private void sendEndDirectory() throws Exception {
        EndDirectoryMessage endMessage = new EndDirectoryMessage();
        connection.exchange(endMessage);
    }

    private void sendFile() throws Exception {
        // The time message goes out before the try, so if it fails no stream has been opened yet.
        sendFileTime();
        try {
            openFileStream();
            sendFileHeader();
            copyFileContents();
            // The OK after the data marks the end of this file's bytes for the peer.
            sendOkMessage();
            closeStream();
        } finally {
            // release closes the input stream on every path; after a successful send, close is
            // simply called a second time.
            release();
        }
    }

    private void sendFileTime() throws Exception {
        if (preserveTimes) {
            long fileTime = currentFile.getLastModified();
            TimeMessage timeMessage = new TimeMessage(fileTime, fileTime);
            connection.exchange(timeMessage);
        }
    }

    private void openFileStream() throws Exception {
        fileSize = currentFile.getLength();
        inputStream = fileSystem.openInputStreamFor(fileContext, currentFile, 0L);
    }

    private void sendFileHeader() throws Exception {
        FileMessage fileHeader = new FileMessage(currentFile.getName(), fileSize, permissions);
        connection.exchange(fileHeader);
    }

    private void copyFileContents() throws Exception {
        int read;
        bytesSent = 0L;
        try {
            byte[] buffer = new byte[bufferSize];
            // With bufferSize 4096 and fileSize 10000, the reads ask for 4096, 4096 and 1808
            // bytes, so no more than fileSize bytes are ever requested.
            long bufferSizeToRead = Math.min(buffer.length, fileSize);
            OutputStream outputStream = connection.getOutputStream();
            // The loop ends when fileSize bytes are sent or the input stream ends, whichever
            // happens first.
            while (bytesSent < fileSize && !isEndOfStream(read = inputStream.read(buffer, 0, (int)bufferSizeToRead))) {
                // setTransferLimit is called with the count from before the chunk is written.
                fileSystem.setTransferLimit(fileContext, bytesSent);
                outputStream.write(buffer, 0, read);
                bytesSent += read;
                bufferSizeToRead = Math.min(buffer.length, fileSize - bytesSent);
            }
            outputStream.flush();
            // On success setModified gets the sent count; on failure setAccessed gets the partial
            // count, and the error is rethrown.
            fileSystem.setModified(fileContext, currentFile, bytesSent);
        } catch (Exception err) {
            fileSystem.setAccessed(fileContext, currentFile, bytesSent);
            throw err;
        }
    }

    private void sendOkMessage() throws Exception {
        OkMessage okMessage = new OkMessage();
        connection.exchange(okMessage);
    }

    private void closeStream() {
        IOTools.close(inputStream);
    }

    private void release() {
        closeStream();
    }

    private static char[] toXorChars(String chars) {
        char[] charArr = chars.toCharArray();
        if (charArr.length == 1) {
            charArr[0] ^= 46;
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
                    key = 85;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Ten labels, each used once by toString: nine go in front of the fields and one goes in front
     * of super.toString().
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
        decodeString(toXorChars(""))
    };

}
