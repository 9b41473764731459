/*
 * Base for SCP transfers over an ScpConnection against a virtual file store; subclasses implement
 * perform and build on the shared protocol helpers. sendOk writes an OK message, readAck reads one
 * reply and has the connection reject error replies, and readModificationTime expects a time
 * message, acknowledges it and returns its date. Problems go back to the peer through
 * sendFatalError, whose text comes from describeError.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.scp.ScpConnection;
import com.elrorio.inet.scp.messages.FatalErrorMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileException2;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFileNotFoundException2;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ScpTransfer {

    protected final ScpConnection connection;
    protected final VirtualFileStore fileSystem;
    protected final SessionContext fileContext;
    protected final int bufferSize;
    protected final Logger logger;

    public static int counter;

    /**
     * Index 0 is the warning when a fatal error can't be sent, 1 to 3 the peer texts for
     * not-found, other virtual-file and I/O errors, 4 the unexpected-message prefix, 5 the logger
     * name and 6 the buffer size assertion message.
     */
    private static final String []strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    /**
     * Every reference must be non-null and bufferSize above zero, each checked before its field is
     * stored.
     */
    protected ScpTransfer(ScpConnection connection, VirtualFileStore fileSystem, SessionContext fileContext,
                          int bufferSize) {
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;
        Assert.notNull(fileContext);
        this.fileContext = fileContext;
        Assert.greater(bufferSize, 0L, strings[6]);
        this.bufferSize = bufferSize;

        logger = Logger.getLogger(strings[5]);
    }

    public abstract void perform() throws Exception;

    protected void sendOk() throws IOException {
        connection.write(new OkMessage());
    }

    protected void readAck() throws IOException {
        ScpConnection scpConnection = connection;
        Message message = scpConnection.read();
        scpConnection.assertNoErrors(message);
    }

    /**
     * A failed write is logged rather than thrown, so calling this on an error path doesn't
     * replace the original exception.
     */
    protected void sendFatalError(Throwable e) {
        String errorMessage = describeError(e);
        try {
            connection.write(new FatalErrorMessage(errorMessage));
        } catch (Exception e1) {
            logWarning(strings[0], e1);
        }
    }

    /**
     * Rethrows the error to dispatch on its type; clauses are tried in order, and anything
     * unmatched reports its message, or toString when the message is null.
     */
    protected String describeError(Throwable e) {
        try {
            throw e;
        } catch (VirtualFileNotFoundException2 fileNotFoundException) {
            return strings[1];
        } catch (VirtualFileIOException fileIOException) {
            return strings[3];
        } catch (VirtualFileException2 virtualFileException) {
            return strings[2];
        } catch (Throwable throwable) {
            return (null != e.getMessage()) ? e.getMessage() : e.toString();
        }
    }

    /**
     * Only -1 counts as end of stream, the value Java stream reads return there.
     */
    protected boolean isEndOfStream(int count) {
        return count == -1;
    }

    protected Long readModificationTime() throws IOException {
        try {
            Message message = connection.read();
            // The type is checked before OK is sent, so an unexpected message is never
            // acknowledged; any exception here goes through IOTools.ioException and that result is
            // thrown.
            checkTimeMessage(message);
            sendOk();

            TimeMessage timeMessage = (TimeMessage) message;
            return timeMessage.modificationDate;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    protected void checkTimeMessage(Message message) throws IOException {
        if (!(message instanceof TimeMessage)) {
            throw new IOException(strings[4] + message);
        }
    }




    protected void logWarning(String message, Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, message, e);
        }
    }


    /**
     * Only a one-character input is changed, XORed with decodeString's fifth key slot.
     */
    private static char[]toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0]^= (char)'Z';
        }
        return chars;
    }

    /**
     * XORs each character in place by a five-character key cycling on i % 5, then interns the
     * result.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char ch;
            switch (i % 5) {
                case 0:
                    ch = (char)'Q';
                    break;
                case 1:
                    ch = (char)'Z';
                    break;
                case 2:
                    ch = (char)'m';
                    break;
                case 3:
                    ch = (char)'a';
                    break;
                default:
                    ch = (char)'Z';
            }
            chars[i]^= ch;
        }
        return new String(chars).intern();
    }
}
