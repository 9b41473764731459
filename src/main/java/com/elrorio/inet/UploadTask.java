/*
 * Streams an InputStream to a remote peer on a background executor as DataMessage chunks followed
 * by a ConstantMessage end marker. start submits run to the executor; run drives transfer, then
 * reports to the VirtualFileStore with setModified on success or setAccessed on failure, each
 * given the bytes sent so far. cancel only sets a volatile flag that the chunk loop checks between
 * chunks. count and offset change only inside run, and cleanup closes the input and clears the
 * connection's READ_OPERATION entry whatever the outcome.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectionException;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UploadTask implements Runnable {

    private final AsyncMessageConnection<Message2> connection;

    private final VirtualFileStore listener;

    private final SessionContext file;

    private final VirtualFile session;

    private final InputStream input;

    private final Account account;

    private final ExecutorService executor;

    /**
     * Reused for every chunk; its length, set by bufferSize, bounds each read and so each
     * DataMessage.
     */
    private final byte[] buffer;

    private final Logger logger;

    /**
     * Byte count from the last read, or -1 once the input is exhausted.
     */
    private int count;

    /**
     * Running total of bytes already written; after chunks of 4096 and 1000 bytes it is 5096.
     */
    private long offset;

    /**
     * volatile so a cancel from another thread is seen by the worker's loop.
     */
    private volatile boolean cancelled;

    /**
     * All references must be non-null; bufferSize sizes the chunk buffer, so a negative value
     * fails with NegativeArraySizeException.
     */
    public UploadTask(AsyncMessageConnection<Message2> connection, VirtualFileStore listener, SessionContext file,
                    VirtualFile session, InputStream input, Account account, ExecutorService executor,
                    int bufferSize) {
        int counter = HttpRequest.branchFlag;
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(input);
        this.input = input;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(executor);
        this.executor = executor;
        buffer = new byte[bufferSize];
        logger = Logger.getLogger(encodedStrings[0]);
        if (AbstractEvent.switched) {
            counter++;
            HttpRequest.branchFlag = counter;
        }
    }

    /**
     * Queues this task; the transfer runs later on an executor thread, not in the caller.
     */
    public void start() {
        executor.submit(this);
    }

    /**
     * Takes effect at the next loop check: the chunk in flight is still sent, and the upload then
     * ends through writeEnd and notifyCompleted like a finished one.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * For a ConnectionException no failure message is written to the connection; any other
     * exception first sends one through writeFailure. Both paths then call notifyFailure, and
     * cleanup runs in every case.
     */
    public void run() {
        try {
            transfer();
            notifyCompleted();
        } catch (ConnectionException e) {
            logError(e);
            notifyFailure();
        } catch (Exception e) {
            logError(e);
            writeFailure();
            notifyFailure();
        } finally {
            cleanup();
        }
    }

    public String toString() {
        int counter = HttpRequest.branchFlag;
        final StringBuilder sb = new StringBuilder();
        sb.append(encodedStrings[6]);
        sb.append(connection);
        sb.append(encodedStrings[4]);
        sb.append(listener);
        sb.append(encodedStrings[8]);
        sb.append(file);
        sb.append(encodedStrings[10]);
        sb.append(session);
        sb.append(encodedStrings[1]);
        sb.append(input);
        sb.append(encodedStrings[5]);
        sb.append(account);
        sb.append(encodedStrings[9]);
        sb.append(executor);
        sb.append(encodedStrings[7]);
        sb.append(count);
        sb.append(encodedStrings[3]);
        sb.append(offset);
        sb.append(encodedStrings[2]);
        sb.append(cancelled);
        sb.append('}');
        if (counter != 0) {
            AbstractEvent.switched = !AbstractEvent.switched;
        }
        return sb.toString();
    }

    /**
     * Reads ahead before the loop, so an empty input sends no data chunks, only the end marker.
     * Progress is reported with the offset before the current chunk, so three 100-byte chunks
     * report 0, 100 and 200.
     */
    private void transfer() throws Exception {
        int counter = HttpRequest.branchFlag;
        readChunk();
        while (!isEndOfStream() && !cancelled) {
            notifyProgress();
            writeChunk();
            advanceOffset();
            readChunk();
            if (counter != 0) {
                break;
            }
        }
        writeEnd();
    }

    /**
     * Fills at most buffer.length bytes and returns -1 at end of stream.
     */
    private void readChunk() throws IOException {
        count = input.read(buffer);
    }

    private boolean isEndOfStream() {
        return count == -1;
    }

    private void notifyProgress() throws Exception {
        listener.setTransferLimit(file, offset);
    }

    private void writeChunk() throws ConnectionException {
        // Covers bytes 0 to count of the shared buffer; transfer writes it before the next
        // readChunk refills that buffer.
        DataMessage chunk = new DataMessage(buffer, 0, count);
        logOutgoing(chunk);
        connection.write(chunk);
    }

    private void advanceOffset() {
        offset += count;
    }

    private void writeEnd() throws ConnectionException {
        connection.write(new ConstantMessage());
    }

    /**
     * A cancelled task sends the plain end marker instead of a message naming IO_ERROR.
     */
    private void writeFailure() {
        Message2 message = cancelled ? new ConstantMessage() : new NameMessage(FileProtocolError.IO_ERROR.name());
        sendMessage(message);
    }

    /**
     * Write errors are logged and swallowed, so a failed failure notice does not stop
     * notifyFailure or cleanup.
     */
    private void sendMessage(Message2 message) {
        try {
            logOutgoing(message);
            connection.write(message);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * offset here counts only chunks already written to the connection.
     */
    private void notifyCompleted() {
        listener.setModified(file, session, offset);
    }

    private void notifyFailure() {
        listener.setAccessed(file, session, offset);
    }

    /**
     * Runs from run's finally, after success or either kind of failure.
     */
    private void cleanup() {
        IOTools.close(input);
        OperationContextHolder.READ_OPERATION.clear(connection);
    }

    private void logOutgoing(Message2 message) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINER, String.format(encodedStrings[12], connection.getLocalAddress(),
                connection.getRemoteAddress(), message));
        }
    }

    /**
     * Logs at WARNING with the local and remote addresses and the exception itself.
     */
    private void logError(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(encodedStrings[11], connection.getLocalAddress(),
                connection.getRemoteAddress()), e);
        }
    }

    // Decodes an obfuscated string literal with a repeating five-character key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            chars[i] ^= i % 5 == 0 ?
            121 :
            i % 5 == 1 ?
            68 :
            i % 5 == 2 ?
            100 :
            i % 5 == 3 ? 70 : 74;
        }
        return (new String(chars)).intern();
    }

    private static char[] toXorChars(String str) {
        char[] strChars = str.toCharArray();
        if (strChars.length == 1) {
            strChars[0] ^= (char) 0x4a;
        }
        return strChars;
    }

    /**
     * Built once at class load; index 0 names the logger, 11 and 12 are log formats, and the rest
     * label fields in toString.
     */
    private static final String[] encodedStrings = new String[] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };
}
