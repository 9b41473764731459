/*
 * Downloads one remote file over an SCP connection into a caller-supplied OutputStream.
 * execute(ClientConnector) builds a read command line from the path and the optional
 * preserve-attributes option, connects, runs the exchange and closes the connection.
 * execute(ScpConnection) writes a status, optionally reads the modification date, reads the file
 * message that gives the length, copies that many bytes, then reads and writes a final status.
 * Failures while copying or finishing are answered with writeError before being rethrown as
 * IOException. The modification date stays on the instance so callers can read it after execute
 * returns.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This operation represents reading a file from remote system
 */
public class ReadFileOperation extends AbstractOperation {

    /** Path to remote file */
    protected String   sourcePath;

    /** <code>OutputStream</code> for storing of the downloaded content */
    protected OutputStream destination;

    /** Whether to preserve file attributes during transfer */
    protected boolean preserveFileAttributes;

    /** Last modification date of downloaded file */
    protected Long     sourceModificationDate;

    /**
     * @param sourcePath - non-null path to remote file
     * @param destination - non-null <code>OutputStream</code> to store downloaded content
     * @param preserveFileAttributes whether to preserve file attributes
     * @param listener <code>OperationListener</code> to get transfer updates
     * @param blockSize block size for download
     */
    public ReadFileOperation(String sourcePath, OutputStream destination, boolean preserveFileAttributes,
                             OperationListener listener, int blockSize) {
        super(listener, blockSize);
        Assert.notNull(destination);
        this.destination = destination;
        Assert.notNull(sourcePath);
        this.sourcePath = sourcePath;
        this.preserveFileAttributes = preserveFileAttributes;
    }

    /**
     * Returns null before execute, and after any execute run with preserveFileAttributes false.
     */
    public Long getSourceModificationDate() {
        return sourceModificationDate;
    }

    @Override
    public void execute(ScpConnection connection) throws IOException {
        // Clearing first means a reused operation never reports the date from an earlier run when
        // this run does not read one.
        resetModificationDate();
        writeStatus(connection);
        readModificationDate(connection);
        FileMessage message = readFileMessage(connection);
        // Only content and final-status failures reach writeError; failures while reading the date
        // or the file message propagate without an error being written.
        try {
            transferContent(connection, message);
            finishTransfer(connection);
        } catch (Exception e) {
            writeError(connection, e);
            throw IOTools.ioException(e);
        }
    }

    public void execute(ClientConnector connector) throws IOException {
        ScpConnection connection = null;
        try {
            connection = connect(connector);
            execute(connection);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            // Runs even when connect throws, in which case connection is still null.
            close(connection);
        }
    }
    
    @Override
    public String toString() {
        return strings[4] +
               sourcePath +
               '\'' + strings[2] +
               destination +
               strings[3] +
               preserveFileAttributes +
               strings[5] +
               sourceModificationDate +
               strings[1] + super.toString();
    }

    private ScpConnection connect(ClientConnector connector) throws Exception {
        return connector.connect(createCommandLine());
    }

    private CommandLine createCommandLine() {
        return new CommandLine(
                sourcePath,
                CommandOption.list(
                        CommandOption.READ,
                        preserveFileAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null
                )
        );
    }

    private void resetModificationDate() {
        sourceModificationDate = null;
    }

    private void readModificationDate(ScpConnection connection) throws IOException {
        if (preserveFileAttributes) {
            // Must run before readFileMessage, because the exchange reads the date ahead of the
            // file message.
            sourceModificationDate = getModificationDate(connection);
        }
    }

    private FileMessage readFileMessage(ScpConnection connection) throws IOException {
        try {
            Message message = connection.read();
            checkFileMessage(message);
            // The status is written only after the type check passes, so an unexpected message is
            // never acknowledged.
            writeStatus(connection);
            return (FileMessage) message;
        } catch (Exception e){
            throw IOTools.ioException(e);
        }

    }

    private void checkFileMessage(Message message) throws IOException {
        if (!(message instanceof FileMessage)) {
            throw new IOException(strings[0] + message);
        }
    }

    private void finishTransfer(ScpConnection connection) throws IOException {
        // The remote status is read before this side's final status is written.
        readStatus(connection);
        writeStatus(connection);
    }

    private void transferContent(ScpConnection connection, FileMessage message) throws Exception {
        // Copies exactly message.length bytes from the connection's input stream into destination;
        // the stream is not closed here.
        transfer(connection.getInputStream(), destination, message.length, null);
    }

    /**
     * Each entry comes from prepareChars then decode; toString and checkFileMessage take their
     * text from it by index.
     */
    private static final String strings[] = {
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
    };

    private static char[] prepareChars(String init) {
        char[] data = init.toCharArray();
        if (data.length==1) {
            // Only a one-character input gets this extra XOR before the per-position key is
            // applied.
            data[0] ^= 23;
        }
        return data;
    }

    private static String decode(char[] data) {
        for (int i = 0, _len = data.length; i < _len; i++) {
            // XORs each char with a five-entry key chosen by index modulo 5, so position 7 uses
            // key entry 2.
            data[i] ^= (new char[] { 107, 52, 95, 98, 23 })[i%5];
        }
        return new String(data).intern();
    }
}
