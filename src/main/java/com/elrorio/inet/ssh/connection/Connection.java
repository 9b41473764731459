package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.messages.ConnectionDispatchable;
import com.elrorio.inet.ssh.connection.messages.ConnectionMessageDispatcher;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.connection.messages.SshMsgGlobalRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.SshLogger;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.util.Queue;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SSH connection protocol (RFC 4254) over a transport: a reader thread takes the messages from the transport and
 * hands them to the {@link Dispatcher}, which answers global requests, opens channels through the registered
 * {@link ChannelRequestHandler}s and passes channel messages to their {@link Channel}.
 */
public abstract class Connection {

    protected final Transport transport;
    protected final ConnectionConfiguration configuration;
    protected final SshLogger logger;
    /**
     * Not final so a subclass constructor can replace it. It must be set before start(), because
     * the reader thread reads this field for every message.
     */
    protected Dispatcher dispatcher = new Dispatcher();

    private final Map<String, ChannelRequestHandler> channelHandlers = new HashMap<String, ChannelRequestHandler>();
    private final Map<Long, Channel> channels = new HashMap<Long, Channel>();
    /**
     * Keyed by the sender channel number of a pending open request. The peer's confirmation or
     * failure carries that number as its recipient channel.
     */
    private final Map<Long, Queue> pendingOpens = new HashMap<Long, Queue>();
    /**
     * A single queue serves every global reply. globalRequestLock allows only one request that
     * wants a reply to be in flight, so each reply pairs with the request waiting for it.
     */
    private final Queue globalReplies = new Queue();
    private final Object globalRequestLock = new Object();
    private long nextChannelId = 0;
    private volatile boolean closed = false;
    private volatile ConnectionClosedListener connectionClosedListener;
    private Thread readerThread;

    protected Connection(Transport transport, ConnectionConfiguration configuration) {
        Assert.notNull(transport);
        Assert.notNull(configuration);
        this.transport = transport;
        this.configuration = configuration;
        this.logger = configuration.createLogger();
        // Runs in the constructor, so the transport can parse connection layer messages before any
        // reader thread exists.
        registerMessages();
    }

    private void registerMessages() {
        transport.registerMessage(SshMsgGlobalRequest.TYPE, SshMsgGlobalRequest.class);
        transport.registerMessage(SshMsgRequestSuccess.TYPE, SshMsgRequestSuccess.class);
        transport.registerMessage(SshMsgRequestFailure.TYPE, SshMsgRequestFailure.class);
        transport.registerMessage(SshMsgChannelOpen.TYPE, SshMsgChannelOpen.class);
        transport.registerMessage(SshMsgChannelOpenConfirmation.TYPE, SshMsgChannelOpenConfirmation.class);
        transport.registerMessage(SshMsgChannelOpenFailure.TYPE, SshMsgChannelOpenFailure.class);
        transport.registerMessage(SshMsgChannelWindowAdjust.TYPE, SshMsgChannelWindowAdjust.class);
        transport.registerMessage(SshMsgChannelData.TYPE, SshMsgChannelData.class);
        transport.registerMessage(SshMsgChannelExtendedData.TYPE, SshMsgChannelExtendedData.class);
        transport.registerMessage(SshMsgChannelEof.TYPE, SshMsgChannelEof.class);
        transport.registerMessage(SshMsgChannelClose.TYPE, SshMsgChannelClose.class);
        transport.registerMessage(SshMsgChannelRequest.TYPE, SshMsgChannelRequest.class);
        transport.registerMessage(SshMsgChannelSuccess.TYPE, SshMsgChannelSuccess.class);
        transport.registerMessage(SshMsgChannelFailure.TYPE, SshMsgChannelFailure.class);
    }

    /**
     * Starts the thread that reads and dispatches the incoming messages.
     */
    protected synchronized void start() {
        // A second call does nothing; there is at most one reader thread per connection.
        if (readerThread != null) {
            return;
        }
        readerThread = new Thread(new Runnable() {
            public void run() {
                readMessages();
            }
        }, "SSH connection reader");
        // A daemon thread, so an open connection does not keep the JVM running.
        readerThread.setDaemon(true);
        readerThread.start();
    }

    private void readMessages() {
        try {
            // The loop stops on close(), on transport close, or when the transport returns null.
            while (!closed && !transport.isClosed()) {
                Message message = transport.receiveMessage();
                if (message == null) {
                    break;
                }
                // Messages that are not ConnectionDispatchable are dropped.
                if (message instanceof ConnectionDispatchable) {
                    ((ConnectionDispatchable) message).accept(dispatcher);
                }
            }
        } catch (IOException e) {
            // close() shuts the transport under the reader, so an IOException after close is
            // expected and is not logged.
            if (!closed) {
                logger.error(e);
            }
        } finally {
            // However reading ends, the connection is closed, which wakes threads waiting on
            // pending opens and global replies.
            close();
        }
    }

    public Transport getTransport() {
        return transport;
    }

    public void addChannelHandler(String channelType, ChannelRequestHandler handler) {
        Assert.notNull(channelType);
        Assert.notNull(handler);
        synchronized (channelHandlers) {
            channelHandlers.put(channelType, handler);
        }
    }

    /**
     * Numbers start at 0 and go up by one per call, so none repeats within one connection.
     */
    public synchronized long getNextChannelId() {
        return nextChannelId++;
    }

    /**
     * Keyed by local number; a channel with the same number replaces the earlier entry.
     */
    public void addChannel(Channel channel) {
        synchronized (channels) {
            channels.put(channel.getLocalNo(), channel);
        }
    }

    public void removeChannel(Channel channel) {
        synchronized (channels) {
            channels.remove(channel.getLocalNo());
        }
    }

    public Channel getChannel(long localNo) {
        synchronized (channels) {
            return channels.get(localNo);
        }
    }

    public void sendMessage(Message message) throws IOException {
        // This check is not atomic with the send, so a close that races it can still let the
        // message reach the transport.
        if (closed) {
            throw new ConnectionException("Connection is closed");
        }
        transport.sendMessage(message);
    }

    /**
     * Asks the peer to open a channel and waits for its answer.
     *
     * @return the confirmation.
     * @throws ConnectionException if the peer refuses or the connection closes.
     */
    public SshMsgChannelOpenConfirmation requestChannel(SshMsgChannelOpen request) throws IOException {
        // The queue is registered before sending, so an answer that arrives at once is not dropped
        // by answerOpen.
        Queue answer = new Queue();
        synchronized (pendingOpens) {
            pendingOpens.put(request.getSenderChannel(), answer);
        }
        try {
            sendMessage(request);
            // Blocks with no timeout until an answer arrives or close() closes this queue.
            Object reply = answer.get();
            if (reply instanceof SshMsgChannelOpenConfirmation) {
                return (SshMsgChannelOpenConfirmation) reply;
            }
            if (reply instanceof SshMsgChannelOpenFailure) {
                SshMsgChannelOpenFailure failure = (SshMsgChannelOpenFailure) reply;
                throw new ConnectionException("Channel open failed (" + failure.getReasonCode() + "): "
                        + failure.getAdditionalInfo());
            }
            // Reached when the result is neither confirmation nor failure, as after close() closes
            // the queue.
            throw new ConnectionException("Connection is closed");
        } finally {
            // The entry is removed on every path, so a late answer for this number is dropped.
            synchronized (pendingOpens) {
                pendingOpens.remove(request.getSenderChannel());
            }
        }
    }

    /**
     * Sends a global request; with <code>wantReply</code> waits for the answer.
     *
     * @return the success message, or <code>null</code> if no reply was wanted.
     * @throws ConnectionException if the peer refuses or the connection closes.
     */
    public SshMsgRequestSuccess globalRequest(String name, boolean wantReply, byte[] data) throws IOException {
        // The lock is held through both the send and the wait, so replies pair with requests in
        // order.
        synchronized (globalRequestLock) {
            sendMessage(new SshMsgGlobalRequest(name, wantReply, data));
            if (!wantReply) {
                return null;
            }
            Object reply = globalReplies.get();
            if (reply instanceof SshMsgRequestSuccess) {
                return (SshMsgRequestSuccess) reply;
            }
            throw new ConnectionException("Global request refused: " + name);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void setConnectionClosedListener(ConnectionClosedListener listener) {
        this.connectionClosedListener = listener;
    }

    /**
     * Closes the channels, the transport and this connection, and tells the listener.
     */
    public void close() {
        // Only the first caller proceeds. Later callers return at once, even while the first is
        // still cleaning up.
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        List<Channel> open;
        synchronized (channels) {
            // Iterates over a copy because Channel.close() calls removeChannel, which changes the
            // map.
            open = new ArrayList<Channel>(channels.values());
        }
        for (Channel channel : open) {
            channel.close();
        }
        synchronized (pendingOpens) {
            // Closing the queues releases threads blocked in requestChannel.
            for (Queue queue : pendingOpens.values()) {
                queue.close();
            }
        }
        globalReplies.close();
        transport.close();
        ConnectionClosedListener listener = connectionClosedListener;
        if (listener != null) {
            listener.onConnectionClosed(this);
        }
    }

    /**
     * Told when a connection closes.
     */
    public interface ConnectionClosedListener {
        void onConnectionClosed(Connection connection);
    }

    /**
     * Handles the connection layer messages read from the transport.
     */
    protected class Dispatcher implements ConnectionMessageDispatcher {

        /**
         * Every incoming global request is refused; a failure is sent only when the peer asked for
         * a reply.
         */
        public void onSshMsgGlobalRequest(SshMsgGlobalRequest message) {
            if (message.wantReply()) {
                safeSend(new SshMsgRequestFailure());
            }
        }

        public void onSshMsgRequestSuccess(SshMsgRequestSuccess message) {
            globalReplies.put(message);
        }

        public void onSshMsgRequestFailure(SshMsgRequestFailure message) {
            globalReplies.put(message);
        }

        public void onSshMsgChannelOpen(SshMsgChannelOpen message) {
            ChannelRequestHandler handler;
            synchronized (channelHandlers) {
                handler = channelHandlers.get(message.getChannelType());
            }
            if (handler == null) {
                // With no handler for the channel type, the peer gets
                // SSH_OPEN_UNKNOWN_CHANNEL_TYPE with empty texts.
                safeSend(new SshMsgChannelOpenFailure(message.getSenderChannel(),
                        SshMsgChannelOpenFailure.SSH_OPEN_UNKNOWN_CHANNEL_TYPE, "", ""));
                return;
            }
            safeSend(handler.handle(message, Connection.this));
        }

        public void onSshMsgChannelOpenConfirmation(SshMsgChannelOpenConfirmation message) {
            answerOpen(message.getRecipientChannel(), message);
        }

        public void onSshMsgChannelOpenFailure(SshMsgChannelOpenFailure message) {
            answerOpen(message.getRecipientChannel(), message);
        }

        public void onSshMsgChannel(long recipientChannel, Message message) {
            Channel channel = getChannel(recipientChannel);
            // Messages for unknown or already removed channels are dropped.
            if (channel != null) {
                channel.onMessage(message);
            }
        }

        private void answerOpen(long recipientChannel, Message message) {
            Queue queue;
            synchronized (pendingOpens) {
                queue = pendingOpens.get(recipientChannel);
            }
            // Answers with no waiting requester are dropped.
            if (queue != null) {
                queue.put(message);
            }
        }

        /**
         * Send errors are logged, not thrown, so the reader thread keeps running.
         */
        private void safeSend(Message message) {
            try {
                sendMessage(message);
            } catch (IOException e) {
                logger.error(e);
            }
        }
    }
}
