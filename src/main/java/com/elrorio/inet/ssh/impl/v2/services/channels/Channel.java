/*
 * Implements one SSH connection-layer channel on top of a shared session context, exposing the
 * channel's data as input and output streams. The constructor registers the instance for data,
 * extended-data, window-adjust, EOF and close messages and for RequestEvent, and each handler
 * ignores messages whose channel number is not localNo. Received payloads are queued in
 * ChannelInputStream objects, which count against one IncomingWindow. Bytes written to
 * ChannelOutputStream objects are cut to fit one OutgoingWindow and handed back to put, which
 * sends them to remoteNo. Shutdown is close() (send EOF and CLOSE, then wait for the peer's CLOSE)
 * or destroy() (unbind handlers and mark closed).
 */
package com.elrorio.inet.ssh.impl.v2.services.channels;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.ResponseEventHandler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.BooleanLock;
import com.elrorio.util.Destroyable;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Channel implements Connection, Destroyable, SshMsgChannelData.Handler, SshMsgChannelExtendedData.Handler, SshMsgChannelWindowAdjust.Handler, SshMsgChannelEof.Handler, SshMsgChannelClose.Handler, ResponseEventHandler, ChannelOutputStream.DataReceiver {

    public static final String TYPE_OPTION = decodeString(toXorChars(""));

    protected static final String STREAMS_CLOSED_KEY = decodeString(toXorChars(""));

    protected static final String MESSAGES_SENT_KEY = decodeString(toXorChars(""));

    /**
     * Marker value stored under the one-shot option keys; only whether it is non-null is ever
     * checked.
     */
    protected static final Object FLAG = new Object();

    /**
     * Milliseconds close() waits for closed to turn true (30 000 ms, i.e. 30 seconds) before it
     * destroys the channel itself.
     */
    protected static final long CLOSE_TIMEOUT = 30 * 1000L;

    protected final ConnectionContext session;
    
    protected final long localNo;

    protected final long remoteNo;
    
    /**
     * Window for bytes the peer may still send; the main input stream and every extended input
     * stream draw from this one counter.
     */
    protected final IncomingWindow incomingWindow;
    
    /**
     * Window for bytes this side may still send; the main output stream and all extended output
     * streams share it, so they compete for the same credit.
     */
    protected final OutgoingWindow outgoingWindow;
    
    protected final long incomingPacketSize;

    protected final long outgoingPacketSize;

    protected final ChannelInputStream in;

    protected final ChannelOutputStream out;
    
    /**
     * Extended streams keyed by Long data type code, created on first use and cached.
     */
    protected final Map extendedInStreams;

    protected final Map extendedOutStreams;

    /**
     * When true, destroy also closes the underlying connection of the session.
     */
    protected final boolean sessionOwner;

    protected final Map options;

    /**
     * Becomes true only at the end of destroy; close() blocks on it.
     */
    protected final BooleanLock closed;

    private static final String[] STRINGS = {decodeString(toXorChars("")), decodeString(toXorChars(""))};
    
    /**
     * Packet sizes must be positive. Binding happens last, so handlers can only see a fully built
     * channel, and messages start to arrive as soon as the constructor returns. destroy undoes
     * each binding.
     */
    public Channel(ConnectionContext session, long localNo, long remoteNo, long incomingWindowSize, long outgoingWindowSize, long incomingPacketSize, long outgoingPacketSize, boolean sessionOwner) {
        Assert.notNull(session);
        
        this.session = session;
        this.localNo = localNo;
        this.remoteNo = remoteNo;
        // The incoming window is tied to remoteNo because the window-adjust messages it sends must
        // be addressed to the peer's channel number.
        this.incomingWindow = new IncomingWindow(session, this.remoteNo, incomingWindowSize);
        this.outgoingWindow = new OutgoingWindow(outgoingWindowSize);
        Assert.greater(incomingPacketSize, 0L, STRINGS[0]);
        this.incomingPacketSize = incomingPacketSize;
        Assert.greater(outgoingPacketSize, 0L, STRINGS[0]);
        this.outgoingPacketSize = outgoingPacketSize;
        this.in = new ChannelInputStream(incomingWindow);
        // A null channel number makes put send plain channel data rather than extended data.
        this.out = new ChannelOutputStream(null, outgoingWindow, this.outgoingPacketSize, this);
        this.extendedInStreams = new HashMap();
        this.extendedOutStreams = new HashMap();
        this.sessionOwner = sessionOwner;
        this.options = new HashMap();
        this.closed = new BooleanLock(false);
        
        this.session.bind(SshMsgChannelData.class, this);
        this.session.bind(SshMsgChannelExtendedData.class, this);
        this.session.bind(SshMsgChannelWindowAdjust.class, this);
        this.session.bind(SshMsgChannelEof.class, this);
        this.session.bind(SshMsgChannelClose.class, this);
        this.session.bind(RequestEvent.class, this);
    }

    public long getLocalNo() {
        return localNo;
    }

    public long getRemoteNo() {
        return remoteNo;
    }

    public long getIncomingWindowSize() {
        return incomingWindow.getValue();
    }

    public long getOutgoingWindowSize() {
        return outgoingWindow.getValue();
    }

    public long getIncomingPacketSize() {
        return incomingPacketSize;
    }

    public long getOutgoingPacketSize() {
        return outgoingPacketSize;
    }

    public boolean isSessionOwner() {
        return sessionOwner;
    }

    public Object getOption(Object option) {
        return options.get(option);
    }

    /**
     * Null keys are rejected. A null value is stored, but getOption then returns null, which the
     * flag checks treat as unset.
     */
    public void setOption(Object option, Object value) {
        Assert.notNull(option);
        
        options.put(option, value);
    }

    public void removeOption(Object option) {
        options.remove(option);
    }

    /**
     * Address, port and timeout all come from the session's single connection, so setTimeout
     * affects every channel on that session.
     */
    public String getRemoteAddress() {
        return session.getConnection().getRemoteAddress();
    }

    public int getRemotePort() {
        return session.getConnection().getRemotePort();
    }

    public String getLocalAddress() {
        return session.getConnection().getLocalAddress();
    }

    public int getLocalPort() {
        return session.getConnection().getLocalPort();
    }

    public long getTimeout() throws IOException {
        return session.getConnection().getTimeout();
    }

    public void setTimeout(long timeout) throws IOException {
        session.getConnection().setTimeout(timeout);
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    /**
     * Lazily creates the input stream for a data type code under the map lock, so two messages
     * with the same code get the same stream.
     */
    private ChannelInputStream getExtendedInputStream(long dataTypeCode) {
        Long key = new Long(dataTypeCode);

        synchronized (extendedInStreams) {
            ChannelInputStream stream = (ChannelInputStream) extendedInStreams.get(key);

            if (stream == null) {
                stream = new ChannelInputStream(incomingWindow);

                extendedInStreams.put(key, stream);
            }

            return stream;
        }
    }

    /**
     * Creating a stream here also registers the code, and put refuses extended data for any code
     * not registered this way.
     */
    public OutputStream getExtendedOutputStream(long dataTypeCode) {
        Long key = new Long(dataTypeCode);

        synchronized (extendedOutStreams) {
            ChannelOutputStream stream = (ChannelOutputStream) extendedOutStreams.get(key);

            if (stream == null) {
                stream = new ChannelOutputStream(key, outgoingWindow, outgoingPacketSize, this);

                extendedOutStreams.put(key, stream);
            }

            return stream;
        }
    }

    /**
     * Messages for other channels, or that arrive after the channel is closed, are left unhandled
     * for other listeners. A failed putData, such as the buffer limit being exceeded, closes the
     * channel. The message is still marked handled.
     */
    public void handle(SshMsgChannelData data) {
        if (!(localNo == data.getChannelNo() && !isClosed())) {
            return;
        }
        try {
            in.putData(data.getData());
        } catch (Exception e) {
            close();
        } finally {
            data.setHandled();
        }
    }

    public void handle(SshMsgChannelExtendedData data) {
        if (!(localNo == data.getChannelNo() && !isClosed())) {
            return;
        }

        // Holding the shared incoming window serialises stream lookup and window accounting across
        // extended messages. An empty payload returns here, before setHandled is reached.
        synchronized (incomingWindow) {
            byte[] buffer = data.getData();

            if (buffer.length == 0) {
                return;
            }

            ChannelInputStream stream = getExtendedInputStream(data.getDataTypeCode());

            try {
                stream.putData(buffer);
            } catch (Exception e) {
                close();
            }
        }

        data.setHandled();
    }

    public void handle(SshMsgChannelWindowAdjust adjust) {
        if (!(localNo == adjust.getChannelNo() && !isClosed())) {
            return;
        }
        // increase already notifies; the extra notifyAll is harmless. Example: window 0 plus an
        // adjust of 32768 gives 32768 and wakes a writer blocked in awaitWindow.
        synchronized (outgoingWindow) {
            outgoingWindow.increase((int) adjust.getBytes());
            outgoingWindow.notifyAll();
        }

        adjust.setHandled();
    }

    /**
     * EOF only ends input: readers drain the buffered bytes and then get -1, while writing stays
     * possible.
     */
    public void handle(SshMsgChannelEof eof) {
        if (!(localNo == eof.getChannelNo() && !isClosed())) {
            return;
        }
        in.close();

        eof.setHandled();
    }

    /**
     * There is no isClosed check here, so a peer CLOSE is always processed. It replies with EOF
     * and CLOSE unless they were already sent, then destroy sets closed, which releases a thread
     * waiting in close().
     */
    public void handle(SshMsgChannelClose close) {
        if (localNo != close.getChannelNo()) {
            return;
        }
        sendCloseMessages();

        destroy();

        close.setHandled();
    }

    /**
     * A RequestEvent for this same session context tears the channel down without sending close
     * messages.
     */
    public void handle(RequestEvent event) {
        if (this.session != event.getConnection()) {
            return;
        }
        destroy();
    }

    /**
     * Called by this channel's output streams after they have taken the bytes out of the outgoing
     * window. A null code sends a data message; any other code needs a stream created by
     * getExtendedOutputStream. Data is silently dropped once closed.
     */
    public void put(Long dataTypeCode, byte[] data) {
        if (isClosed()) {
            return;
        }
        if (dataTypeCode == null) {
            new SshMsgChannelData(this.session, this.remoteNo, data).send();
        } else {
            if (!extendedOutStreams.containsKey(dataTypeCode)) {
                throw new IllegalArgumentException(STRINGS[1]);
            }
            new SshMsgChannelExtendedData(this.session, this.remoteNo, dataTypeCode, data).send();
        }
    }

    /**
     * Streams are closed first, so blocked readers and writers wake up. Then EOF and CLOSE go out.
     * If the peer's CLOSE arrives within 30 s, handle(close) destroys the channel; otherwise
     * destroy is called here.
     */
    public void close() {
        closeStreams();

        sendCloseMessages();

        boolean trueInTime = closed.waitUntilTrue(CLOSE_TIMEOUT);

        if (!trueInTime) {
            destroy();
        }
    }

    public boolean isClosed() {
        return closed.isTrue();
    }

    /**
     * The closed flag is set only after the handlers are unbound and the streams closed, so
     * waiters in close() resume after the cleanup.
     */
    public void destroy() {
        closeStreams();

        session.unbind(SshMsgChannelData.class, this);
        session.unbind(SshMsgChannelExtendedData.class, this);
        session.unbind(SshMsgChannelWindowAdjust.class, this);
        session.unbind(SshMsgChannelEof.class, this);
        session.unbind(SshMsgChannelClose.class, this);
        session.unbind(RequestEvent.class, this);

        if (sessionOwner) {
            session.getConnection().close();
        }
        closed.setValue(true);
    }

    /**
     * Guarded by an option flag, so a repeat call from close followed by destroy does nothing.
     */
    protected void closeStreams() {
        if (getOption(STREAMS_CLOSED_KEY) != null) {
            return;
        }

        in.close();
        out.close();

        closeExtendedInStreams();
        closeExtendedOutStreams();

        setOption(STREAMS_CLOSED_KEY, FLAG);
    }

    /**
     * EOF is sent before CLOSE. The option flag makes a second call, from close and then
     * handle(close), send nothing.
     */
    protected void sendCloseMessages() {
        if (getOption(MESSAGES_SENT_KEY) != null) {
            return;
        }
        new SshMsgChannelEof(session, remoteNo).send();
        new SshMsgChannelClose(session, remoteNo).send();

        setOption(MESSAGES_SENT_KEY, FLAG);
    }

    /**
     * IOTools.close is applied to each cached extended stream in turn.
     */
    protected void closeExtendedInStreams() {
        for (Iterator iterator = extendedInStreams.values().iterator(); iterator.hasNext();) {
            InputStream stream = (InputStream) iterator.next();

            IOTools.close(stream);
        }
    }

    protected void closeExtendedOutStreams() {
        for (Iterator iterator = extendedOutStreams.values().iterator(); iterator.hasNext();) {
            OutputStream stream = (OutputStream) iterator.next();

            IOTools.close(stream);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
