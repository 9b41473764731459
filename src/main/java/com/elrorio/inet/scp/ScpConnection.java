/*
 * Wraps a synchronous raw connection as an SCP message channel: a DataCodec turns Message objects
 * into bytes on the connection's output stream and parses them back from its input stream.
 * exchange is the usual request-reply step: it writes one message, reads the next one and turns
 * any reply other than OK into an IOException. The same two streams are exposed so callers can
 * send raw file content between message exchanges, as the write operations do. Connect, close,
 * write and read events go to a java.util.logging logger at FINE or FINER.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.FatalErrorMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.scp.messages.WarningMessage;
import com.elrorio.util.Assert;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.SyncRawConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScpConnection {

    private final SyncRawConnection baseConnection;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final DataCodec<Message> codec;
    private final Logger logger;
    /**
     * Shared by every instance and read by WriteDirectoryOperation at the start of each
     * writeChildren call; when true, only the first listed entry of a directory is processed.
     */
    public static boolean singleChild;

    public static boolean flipped;

    public ScpConnection(SyncRawConnection baseConnection, DataCodec<Message> codec) {
        Assert.notNull(baseConnection);
        this.baseConnection = baseConnection;
        // Both streams wrap the same base connection and are created once, so raw content written
        // through getOutputStream and codec-written messages share one byte channel and must not
        // interleave mid-message.
        this.inputStream = new SyncRawConnection.ConnectionInputStream(this.baseConnection);
        this.outputStream = new SyncRawConnection.ConnectionOutputStream(this.baseConnection);
        Assert.notNull(codec);
        this.codec = codec;
        // The logger name comes from the static string table, which is filled during class
        // initialization before any constructor runs.
        this.logger = Logger.getLogger(encodedStrings[2]);
        // Logged only after every field is assigned, because the log helper reads baseConnection
        // and logger.
        logConnected();
    }

    public SyncRawConnection getBase() {
        return baseConnection;
    }

    /**
     * Strict request-reply: read blocks until the peer answers, so a peer that never replies
     * stalls the caller. Only an OkMessage reply is ever returned.
     */
    public Message exchange(Message message) throws IOException {
        write(message);
        Message answer = read();
        assertNoErrors(answer);
        return answer;
    }

    /**
     * Warnings and fatal errors both become a plain IOException carrying the peer's text, so
     * callers cannot tell them apart by type. Any other message, including null (which fails every
     * instanceof test), gets a fixed prefix followed by its string form.
     */
    public void assertNoErrors(Message message) throws IOException {
        if (message instanceof OkMessage) return;
        if (message instanceof WarningMessage) throw new IOException(((WarningMessage)message).message);
        if (message instanceof FatalErrorMessage) throw new IOException(((FatalErrorMessage)message).message);
        throw new IOException(encodedStrings[3] + message);
    }

    public void write(Message message) throws IOException {
        logWrite(message);
        codec.write(message, outputStream);
        // Flushing after each message pushes it to the peer before the caller blocks waiting for a
        // reply; otherwise exchange could wait on a reply to bytes still sitting in a buffer.
        outputStream.flush();
    }

    public Message read() throws IOException {
        Message message = codec.read(inputStream);
        // Logging happens only after a successful decode, so a read that throws is not logged.
        logRead(message);
        return message;
    }

    public void close() {
        baseConnection.close();
        logClosed();
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    private void logConnected() {
        // Each log helper checks isLoggable first, so String.format and the address lookups run
        // only when that level is enabled.
        if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, String.format(encodedStrings[5], baseConnection.getLocalAddress(), baseConnection.getRemoteAddress()));
    }

    private void logClosed() {
        if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, String.format(encodedStrings[0], baseConnection.getLocalAddress(), baseConnection.getRemoteAddress()));
    }

    private void logWrite(Message message) {
        if (logger.isLoggable(Level.FINER)) logger.log(Level.FINER, String.format(encodedStrings[4], baseConnection.getLocalAddress(), baseConnection.getRemoteAddress(), message));
    }

    private void logRead(Message message) {
        // Reads are formatted remote-then-local, the reverse of logWrite, so each line follows the
        // direction the message travelled.
        if (logger.isLoggable(Level.FINER)) logger.log(Level.FINER, String.format(encodedStrings[1], baseConnection.getRemoteAddress(), baseConnection.getLocalAddress(), message));
    }

    /**
     * Format strings and message prefixes used above, addressed by index and decoded once when the
     * class loads.
     */
    static private final String[] encodedStrings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };
    /**
     * A one-character input is XORed once with its own key before decodeString applies the
     * positional key.
     */
    static private char[] toXorChars(String str) { char[] chars = str.toCharArray(); if(chars.length==1) chars[0] ^= 28; return chars; }
    /**
     * XORs each character in place with a key chosen by its index mod 5, then returns the interned
     * string.
     */
    static private String decodeString(char[] charData) { for(int i=0,n=charData.length;i<n;++i) charData[i] ^= (i%5==0) ? 10 : (i%5==1) ? 99 : (i%5==2) ? 25 : (i%5==3) ? 33 : 28; return new String(charData).intern(); }
}
