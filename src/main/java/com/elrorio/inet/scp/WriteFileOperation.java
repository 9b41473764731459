/*
 * Uploads one input stream of known length to a remote file over SCP. The caller supplies the
 * source stream, the remote target path, the name announced in the file header, the exact byte
 * count and, optionally, a modification time. execute(ClientConnector) connects with a WRITE
 * command, adds attribute preservation when a time is given, runs the exchange and closes the
 * connection in a finally block. execute(ScpConnection) sends an optional time message, the file
 * header, the content and a closing OK. Nothing shown here closes source, so the caller keeps
 * ownership of it.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;

public class WriteFileOperation extends AbstractOperation {

    protected InputStream source;
    protected String destinationPath;
    protected String destinationName;
    /**
     * This count is announced in the file header before any content byte is sent.
     */
    protected long lengthBytes;
    /**
     * Null means no time message is sent and attribute preservation is not requested; otherwise
     * the value fills both time fields.
     */
    protected Long modificationDate;
    protected String fileMode;

    public WriteFileOperation(InputStream source, String destination, String destinationName,
                              long lengthBytes, Long modificationDate, String fileMode, OperationListener listener, int bufferSize) {
        super(listener, bufferSize);
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(destination);
        this.destinationPath = destination;
        Assert.notNull(destinationName);
        this.destinationName = destinationName;
        // Negative lengths are rejected here; zero is allowed.
        Assert.greaterOrEqual(lengthBytes, 0L, encodedStrings[1]);
        this.lengthBytes = lengthBytes;
        this.modificationDate = modificationDate;
        Assert.notNull(fileMode);
        this.fileMode = fileMode;
    }

    public WriteFileOperation(InputStream source, String destination, String destinationName,
                              long lengthBytes, Long modificationDate, OperationListener listener, int bufferSize) {
        this(source, destination, destinationName, lengthBytes, modificationDate, encodedStrings[0], listener, bufferSize);
    }

    @Override
    public void execute(ScpConnection connection) throws IOException {
        readStatus(connection);
        // Unlike the directory upload, the readStatus, time and header exchanges sit outside the
        // try, so failures there propagate without writeError. Only failures during content or the
        // closing OK are passed to writeError.
        writeTimes(connection);
        writeFileHeader(connection);
        try {
            writeContent(connection);
            writeOk(connection);
        } catch (Exception e) {
            writeError(connection, e);
            throw IOTools.ioException(e);
        }
    }

    public void execute(ClientConnector connector) throws IOException {
        ScpConnection connection = null;
        try {
            // If connect throws, connection stays null when close runs in the finally block.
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
        return encodedStrings[2] + source
                + encodedStrings[8] + destinationPath + '\''
                + encodedStrings[6] + destinationName + '\''
                + encodedStrings[7] + lengthBytes
                + encodedStrings[3] + modificationDate
                + encodedStrings[5] + fileMode + '\''
                + encodedStrings[4] + super.toString();
    }

    private ScpConnection connect(ClientConnector connector) throws Exception {
        return connector.connect(buildCommandLine());
    }

    private CommandLine buildCommandLine() {
        // Only WRITE is always requested; PRESERVE_FILE_ATTRIBUTES is added when a modification
        // date is present, and null is passed in that slot otherwise.
        return new CommandLine(destinationPath, CommandOption.list(
            CommandOption.WRITE,
            (modificationDate != null) ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null
        ));
    }

    private void writeTimes(ScpConnection connection) throws IOException {
        // The same value is passed unchanged as both times.
        if(modificationDate != null) connection.exchange(new TimeMessage(modificationDate, modificationDate));
    }

    private void writeFileHeader(ScpConnection connection) throws IOException {
        // destinationName, not destinationPath, goes in the header; the path appears only in the
        // command line.
        connection.exchange(new FileMessage(destinationName, lengthBytes, fileMode));
    }

    private void writeOk(ScpConnection connection) throws IOException {
        connection.exchange(new OkMessage());
    }

    private void writeContent(ScpConnection connection) throws Exception {
        // The last argument is null here, whereas WriteDirectoryOperation passes the local File
        // being sent.
        transfer(source, connection.getOutputStream(), lengthBytes, null);
    }

    /**
     * Index 0 is the default file mode, index 1 the assertion message for a negative length, and
     * the rest are toString labels.
     */
    static private final String[] encodedStrings = {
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
    static private char[] toXorChars(String str) { char[] chars = str.toCharArray(); if(chars.length==1) chars[0] ^= 97; return chars; }
    /**
     * Same positional XOR scheme as the other classes, but with this class's own keys.
     */
    static private String decodeString(char[] charData) { for(int i=0,n=charData.length;i<n;++i) charData[i] ^= (i%5==0) ? 93 : (i%5==1) ? 109 : (i%5==2) ? 71 : (i%5==3) ? 30 : 97; return new String(charData).intern(); }
}
