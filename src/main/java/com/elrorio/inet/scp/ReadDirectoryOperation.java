/*
 * Receives a tree of files and directories from an SCP source into a local directory.
 * execute(ClientConnector) starts a recursive remote read and then runs execute(ScpConnection).
 * That sends the first OK and walks the incoming messages through receiveEntry, which hands files
 * to receiveFile and directories to receiveDirectory. receiveDirectory recurses through
 * receiveDirectoryEntries until an end-of-directory message arrives. On any failure a fatal error
 * message goes back to the source before the exception is rethrown.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.DirectoryMessage;
import com.elrorio.inet.scp.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.messages.FatalErrorMessage;
import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.WarningMessage;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReadDirectoryOperation extends AbstractOperation {
    private String sourcePath;
    private File targetDirectory;
    /**
     * Decides both whether the attribute option is sent and whether a time message is expected
     * before each entry.
     */
    private boolean preserveTimes;
    private static final String[] messages = {unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars(""))
            , unmaskString(toMaskedChars("")),unmaskString(toMaskedChars(""))};
    public ReadDirectoryOperation(String sourcePath,
                                  File targetDirectory,
                                  boolean preserveTimes,
                                  OperationListener listener, int bufferSize) {
        super(listener, bufferSize);
        Assert.notNull(sourcePath);
        this.sourcePath = sourcePath;
        Assert.notNull(targetDirectory);
        this.targetDirectory = targetDirectory;
        this.preserveTimes = preserveTimes;
    }

    @Override
    public void execute(ScpConnection connection) throws IOException {
        writeStatus(connection);

        try {
            receiveEntry(connection, targetDirectory);
        }
        catch (Exception ex) {

            writeError(connection,ex);
            throw IOTools.ioException(ex);
        }
    }

    /**
     * A failed connect still reaches close, which skips a null connection. All exceptions are
     * rethrown as IOException.
     */
    public void execute(ClientConnector connector) throws IOException {
        ScpConnection connection = null;
        try {
            connection = openConnection(connector);

            execute(connection);
        }
        catch (Exception e) {
            throw IOTools.ioException(e);
        }
        finally {
            close(connection);
        }

    }
    @Override
    public String toString() {
        return messages[2] +
                sourcePath +  '\'' + messages[1]
                + targetDirectory + messages[4] +
                preserveTimes + messages[3] +
                super.toString();
    }

    private ScpConnection openConnection(ClientConnector connector)
            throws Exception
    {
        return connector.connect(buildCommandLine());
    }

    /**
     * The attribute option is passed only when preserveTimes is set, matching
     * readModificationDate, which reads time messages only then; otherwise the third argument is
     * null.
     */
    private CommandLine buildCommandLine() {
        return new CommandLine(sourcePath, CommandOption.list(
                CommandOption.READ,
                CommandOption.RECURSIVE,
                preserveTimes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null));
    }

    private Long readModificationDate(ScpConnection connection)
            throws IOException
    {
        return preserveTimes ? getModificationDate(connection) : null;
    }

    /**
     * Returns the received file or directory, or null on end-of-directory, which is what ends
     * receiveDirectoryEntries. Warning and fatal messages throw. Any message that is neither a
     * file nor an end marker is cast to DirectoryMessage.
     */
    private File receiveEntry(ScpConnection connection,
                              File targetDirectory) throws Exception {

        Long modificationDate = readModificationDate(connection);

        Message entryMessage = connection.read();
        checkMessage(entryMessage);

        if (isEndOfDirectory(entryMessage))
            return null;

        File target = isFileMessage(entryMessage) ?
                receiveFile(connection,(FileMessage)entryMessage, targetDirectory)
                :
                receiveDirectory(connection,(DirectoryMessage)entryMessage,
                                 targetDirectory);

        // The time is set after the content is received. For a directory this comes after its
        // entries are written, because creating entries inside it would otherwise change its
        // modification time again.
        if (modificationDate != null)
            target.setLastModified(modificationDate);

        return target;
    }

    /**
     * The OK is sent only once the output file is open, so the source sends data when there is
     * somewhere to write it. After the declared length, confirmTransfer reads the source's status
     * and answers it. The stream is closed even if the transfer fails.
     */
    private File receiveFile(ScpConnection connection, FileMessage fileMessage, File targetDirectory) throws Exception {
        File target = resolveEntry(targetDirectory, fileMessage.name);
        FileOutputStream out = new FileOutputStream(target);

        writeStatus(connection);
        try {
            transfer(connection.getInputStream(), out, fileMessage.length, target);

            confirmTransfer(connection);
            return target;
        }
        finally {
            IOTools.close(out);
        }
    }

    private void checkMessage(Message message)
            throws IOException
    {
        if (message instanceof WarningMessage || message instanceof FatalErrorMessage)
            throw new IOException(messages[0] + message);
    }

    private boolean isEndOfDirectory(Message message) {

        return message instanceof EndDirectoryMessage;
    }

    private boolean isFileMessage(Message message) {
        return message instanceof FileMessage;
    }

    /**
     * The first OK lets the source send the directory's entries. The OK after the loop
     * acknowledges the end-of-directory message that ended it.
     */
    private File receiveDirectory(ScpConnection connection, DirectoryMessage dirMessage, File rootDir) throws Exception {
        File dirFile = resolveEntry(rootDir, dirMessage.name);

        dirFile.mkdirs();

        listener.onDirectoryCreated(dirFile);

        writeStatus(connection);

        receiveDirectoryEntries(connection, dirFile);

        sendStatus(connection);

        return dirFile;
    }

    /**
     * A name from the peer must be one plain component. Null, empty, "." and "..", names
     * containing '/' or the platform separator, and absolute names are refused, so each entry is
     * created directly in the given directory. For example, "a.txt" resolves to directory/a.txt,
     * while "../a.txt" throws.
     */
    private File resolveEntry(File directory, String name) throws IOException {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0
                || new File(name).isAbsolute())
            throw new IOException("Invalid entry name: " + name);
        return new File(directory, name);
    }

    private void receiveDirectoryEntries(ScpConnection connection, File targetDirectory)
            throws Exception
    {
        while (receiveEntry(connection, targetDirectory) != null)
            ;
    }
    private void sendStatus(ScpConnection connection) throws IOException {
        writeStatus(connection);
    }

    /**
     * The source's status after the file data is read first, and only then answered with OK.
     */
    private void confirmTransfer(ScpConnection connection) throws IOException {
        this.readStatus(connection);
        this.writeStatus(connection);
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Converts string to masked char array;
    private static char[] toMaskedChars(String str) {
        final char[] chars = str.toCharArray();

        if (chars.length == 1)
            chars[0] ^= 0x3d;

        return chars;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Unmasks string from masked char array
    private static String unmaskString(char[] in) {
        for (int i = 0, chars = in.length; i < chars; i++) {
            in[i] = (char) (in[i] ^
                    switch (i%5) {
                        case 0: yield 0x53;
                        case 1: yield 0x7D;
                        case 2: yield 0x0B;
                        case 3: yield 0x7C;
                        default: yield 0x3D;
                    });
        }

        return new String(in).intern();
    }
}
