/*
 * Sends a single file from a virtual file store to an SCP peer. perform first waits for the peer's
 * acknowledgement, then resolves localPath and optionally sends its modification time. It then
 * reads the file's length, opens an input stream, sends a header with name, length and
 * permissions, streams that many bytes and ends with an OK. currentFile, fileSize, inputStream and
 * bytesSent pass state between these steps. Any error after the first acknowledgement is sent to
 * the peer as a fatal error and rethrown, and the finally block closes the input stream on every
 * path.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.scp.ScpConnection;
import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.InputStream;
import java.io.OutputStream;

public class FileUploadOperation extends ScpTransfer
{
    private final String localPath;
    private final boolean preserveTimes;
    private final String permissions;
    private VirtualFile currentFile;
    private long fileSize;
    private InputStream inputStream;
    private long bytesSent;

    public FileUploadOperation(
        ScpConnection connection, VirtualFileStore fileSystem, SessionContext fileContext, String localPath,
        boolean preserveTimes, String permissions, int bufferSize) {
        super(connection, fileSystem, fileContext, bufferSize);
        Assert.notNull(localPath);
        this.localPath = localPath;
        this.preserveTimes = preserveTimes;
        Assert.notNull(permissions);
        this.permissions = permissions;
    }

    @Override
    public void perform() throws Exception {
        // This acknowledgement is read outside the try, so if it fails no fatal error is sent
        // back.
        readAck();
        try {
            openFile();
            sendTimeMessage();
            // The length is taken before the header is built, so the header and the copy loop use
            // the same byte count.
            prepareFileStream();
            sendFileHeader();
            copyFileContents();
            // The OK after the data marks the end of the file's bytes.
            sendOkMessage();
            closeStream();
        } catch (Exception err) {
            sendFatalError(err);
            throw err;
        } finally {
            cleanup();
        }
    }

    @Override
    public String toString() {
        return strings[3] + localPath + '\'' +
               strings[6] + preserveTimes +
               strings[2] + permissions + '\'' +
               strings[7] + currentFile +
               strings[5] + fileSize +
               strings[4] + inputStream +
               strings[1] + bytesSent +
               strings[0] + super.toString();
    }

    private void openFile() throws Exception {
        currentFile = fileSystem.resolveFile(fileContext, localPath);
    }

    private void sendTimeMessage() throws Exception {
        if (preserveTimes) {
            long fileTime = currentFile.getLastModified();
            TimeMessage timeMessage = new TimeMessage(fileTime, fileTime);
            connection.exchange(timeMessage);
        }
    }

    private void prepareFileStream() throws Exception {
        fileSize = currentFile.getLength();
        inputStream = fileSystem.openInputStreamFor(fileContext, currentFile, 0L);
    }

    private void sendFileHeader() throws Exception {
        FileMessage fileHeader = new FileMessage(currentFile.getName(), fileSize, permissions);
        connection.exchange(fileHeader);
    }

    private void copyFileContents() throws Exception {
        int read;
        try {
            byte[] buffer = new byte[bufferSize];
            // With bufferSize 4096 and fileSize 5000, the reads ask for 4096 and then 904 bytes,
            // never more than the announced size.
            long bufferSizeToRead = Math.min(buffer.length, fileSize);
            OutputStream outputStream = connection.getOutputStream();
            // The loop ends when fileSize bytes are sent or the input stream ends; bytesSent
            // starts from its field default of zero.
            while (bytesSent < fileSize && !isEndOfStream(read = inputStream.read(buffer, 0, (int) bufferSizeToRead))) {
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

    private void cleanup() {
        closeStream();
    }

    private static char[] toXorChars(String chars) {
        char[] charArr = chars.toCharArray();
        if (charArr.length == 1) {
            charArr[0] ^= 83;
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
                    key = 16;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Eight labels, each used once by toString: seven go in front of the fields and one goes in
     * front of super.toString().
     */
    private static final String strings[] = {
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
