/*
 * Uploads a local directory tree to a remote path over SCP in recursive mode.
 * execute(ClientConnector) opens a connection using a command line built from the path and
 * options, runs the transfer and closes the connection in a finally block. execute(ScpConnection)
 * calls readStatus and then walks the tree depth first. Each directory is sent as an optional time
 * message, a directory header, its children and an end-directory message; each file as an optional
 * time message, a file header, the raw bytes and an OK. Any failure during the walk is passed to
 * writeError and then rethrown as an IOException.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.DirectoryMessage;
import com.elrorio.inet.scp.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WriteDirectoryOperation extends AbstractOperation {

    private File localFile;
    private String remotePath;
    private boolean preserveTimes;
    /**
     * Mode strings sent unchanged in every directory and file header; the shorter constructor
     * fills both from this class's string table.
     */
    private String directoryMode;
    private String fileMode;

    public WriteDirectoryOperation(File localFile, String remotePath, boolean preserveTimes, String directoryMode, String fileMode, OperationListener listener, int bufferSize) {
        super(listener, bufferSize);
        Assert.notNull(localFile);
        this.localFile = localFile;
        Assert.notNull(remotePath);
        this.remotePath = remotePath;
        Assert.notNull(preserveTimes);
        this.preserveTimes = preserveTimes;
        Assert.notNull(directoryMode);
        this.directoryMode = directoryMode;
        Assert.notNull(fileMode);
        this.fileMode = fileMode;
    }

    public WriteDirectoryOperation(File localFile, String remotePath, boolean preserveTimes, OperationListener listener, int bufferSize) {
        this(localFile, remotePath, preserveTimes, encodedStrings[0], encodedStrings[1], listener, bufferSize);
    }

    @Override
    public void execute(ScpConnection connection) throws IOException {
        // readStatus runs before anything is written, and it sits outside the try, so its failures
        // are not passed to writeError.
        readStatus(connection);
        try {
            writeTree(connection, localFile);
        } catch (Exception e) {
            // writeError runs before the rethrow, so the failure is sent while the connection is
            // still open; IOTools.ioException fits any exception to the IOException-only
            // signature.
            writeError(connection, e);
            throw IOTools.ioException(e);
        }
    }

    public void execute(ClientConnector connector) throws IOException {
        ScpConnection connection = null;
        try {
            // connect sits inside the try, so if it fails, connection is still null when close
            // runs in the finally block.
            connection = connect(connector);
            execute(connection);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            close(connection);
        }
    }

    @Override
    public String toString() {
        // Labels come from the string table; each string-valued field is followed by a closing
        // quote.
        return encodedStrings[2] + localFile
                + encodedStrings[5] + remotePath + '\''
                + encodedStrings[7] + preserveTimes
                + encodedStrings[4] + directoryMode + '\''
                + encodedStrings[6] + fileMode + '\''
                + encodedStrings[3] + super.toString();
    }

    private ScpConnection connect(ClientConnector connector) throws Exception {
        return connector.connect(buildCommandLine());
    }

    /**
     * WRITE and RECURSIVE are always requested; PRESERVE_FILE_ATTRIBUTES is added only when
     * preserveTimes is set, and null is passed in that slot otherwise.
     */
    private CommandLine buildCommandLine() {
        return new CommandLine(remotePath, CommandOption.list(
            CommandOption.WRITE,
            CommandOption.RECURSIVE,
            preserveTimes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null
        ));
    }

    /**
     * The time message must come before the header it applies to, and every directory header is
     * paired with one end-directory message. For example, if listFiles yields a.txt and then sub
     * containing b.txt, the order is D root, C a.txt, D sub, C b.txt, E, E, with a T before each D
     * and C when times are preserved.
     */
    private void writeTree(ScpConnection connection, File parent) throws Exception {
        writeTimes(connection, parent);
        writeDirectoryHeader(connection, parent);
        writeChildren(connection, parent);
        writeEndDirectory(connection);
    }

    private void writeDirectoryHeader(ScpConnection connection, File parent) throws IOException {
        // Only the directory's own name is sent, not its path; its position in the tree is
        // conveyed by nesting.
        connection.exchange(new DirectoryMessage(parent.getName(), directoryMode));
    }

    private void writeEndDirectory(ScpConnection connection) throws IOException {
        connection.exchange(new EndDirectoryMessage());
    }

    private void writeChildren(ScpConnection connection, File parent) throws Exception {
        // The shared flag is copied once, so the whole loop over this directory sees one value.
        boolean singleChild = ScpConnection.singleChild;
        // Entries go out in the order listFiles returns them, which java.io.File does not
        // guarantee. If listFiles returns null for a directory that cannot be listed, the loop
        // throws NullPointerException, which execute reports through writeError and rethrows.
        for(File child : parent.listFiles()) {
            if(child.isDirectory()) {
                writeTree(connection, child);
                if(singleChild) writeFile(connection, child);
            } else writeFile(connection, child);
            if(singleChild) break;
        }
    }

    private void writeFile(ScpConnection connection, File file) throws Exception {
        writeTimes(connection, file);
        // The stream is opened before the header is sent, so an unreadable file fails before the
        // peer is told that a file is coming.
        FileInputStream fileInputStream = new FileInputStream(file);
        writeFileHeader(connection, file);
        try {
            // Raw content goes straight onto the connection's output stream between the header
            // exchange and the closing OK.
            transfer(fileInputStream, connection.getOutputStream(), file.length(), file);
            writeOk(connection);
        } finally {
            IOTools.close(fileInputStream);
        }
    }

    private void writeFileHeader(ScpConnection connection, File file) throws IOException {
        connection.exchange(new FileMessage(file.getName(), file.length(), fileMode));
    }

    private void writeOk(ScpConnection connection) throws IOException {
        connection.exchange(new OkMessage());
    }

    private void writeTimes(ScpConnection connection, File file) throws IOException {
        // Both time fields carry the file's last-modified value, since java.io.File exposes no
        // access time.
        if(preserveTimes) connection.exchange(new TimeMessage(file.lastModified(), file.lastModified()));
    }

    /**
     * Holds the default directory and file modes at indices 0 and 1, and the toString labels.
     */
    static private final String[] encodedStrings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };
    static private char[] toXorChars(String str) { char[] chars = str.toCharArray(); if(chars.length==1) chars[0] ^= 35; return chars; }
    /**
     * Same positional XOR scheme as ScpConnection, but with this class's own keys.
     */
    static private String decodeString(char[] charData) { for(int i=0,n=charData.length;i<n;++i) charData[i] ^= (i%5==0) ? 115 : (i%5==1) ? 104 : (i%5==2) ? 123 : (i%5==3) ? 119 : 35; return new String(charData).intern(); }
}
