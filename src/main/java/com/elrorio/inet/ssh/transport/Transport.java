/*
 * Abstract SSH transport layer that owns the socket and wraps its streams in a MessageReader and
 * MessageWriter, which start with null compression, cipher and MAC until a key exchange installs
 * real ones through the subclass hooks. initProtocol swaps version lines, and exchangeKeys
 * negotiates a suite and keys. receiveMessage passes each incoming message to the current
 * dispatcher, which consumes transport housekeeping and re-key requests and hands back the first
 * message it declines. The reader and writer objects double as locks: key exchange holds both,
 * sending holds the writer and receiving holds the reader. I/O failures in these paths close the
 * transport before they are rethrown.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.CompressionException;
import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.transport.mac.MacException;
import com.elrorio.inet.ssh.transport.mac.NullMac;
import com.elrorio.inet.ssh.transport.messages.SshMsgDebug;
import com.elrorio.inet.ssh.transport.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.transport.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.transport.messages.TransportDispatchable;
import com.elrorio.inet.ssh.transport.messages.TransportMessageDispatcher;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NullCipher;

public abstract class Transport {

    /**
     * Socket read timeout, cast to int, that is applied only while the version lines are
     * exchanged.
     */
    protected long initTimeout;
    protected final ProtocolVersion localVersion;
    protected ProtocolVersion remoteVersion;
    protected final Socket socket;
    protected final MessageReader reader;
    protected final MessageWriter writer;
    /**
     * Fixed by the exchange hash of the first key exchange and reused for every later re-key;
     * volatile so getSessionId sees it from other threads.
     */
    protected volatile byte[] sessionId;
    /**
     * A plain TransportDispatcher while a key exchange runs and a KexDispatcher once one has
     * finished, so a peer KEXINIT is returned to the caller during an exchange but triggers a
     * re-key afterwards.
     */
    protected TransportDispatcher dispatcher = new TransportDispatcher();
    protected final SshLogger logger;
    /**
     * Set first thing in close, so repeated closes and the error paths run their cleanup only
     * once.
     */
    protected volatile boolean closed = false;
    protected final AlgorithmFactory factory;
    /**
     * Set by exchangeKeys before runKeyExchange; the cipher and MAC helpers read it, so they only
     * work after a suite has been chosen.
     */
    protected AlgorithmSuite currentSuite;
    protected HostKeyVerifier hostKeyVerifier;

    private static final String[] obfuscatedStrings = {unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")),
                                       unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars(""))};

    protected Transport(Socket socket, TransportConfiguration config) throws IOException {
        Assert.notNull(socket);
        Assert.notNull(config);
        factory = config.getAlgorithmFactory();
        localVersion = config.createProtocolVersion();
        this.socket = socket;
        logger = config.createLogger();

        // initialize reader and writer
        reader = new MessageReader(this.socket.getInputStream(), new NullCompression(), new NullCipher(), new NullMac());
        reader.setMacCheckAllowed(config.checkMac());
        // Registration goes into the reader, so this call must follow its creation; writer is
        // still unassigned here, so an overriding setupMessages must not send.
        setupMessages();
        writer = new MessageWriter(this.socket.getOutputStream(), new NullCompression(), new NullCipher(), new NullMac());
        hostKeyVerifier = config.getHostKeyVerifier();
    }

    /**
     * Maps SSH message numbers to message classes in the reader so that incoming packets parse
     * into these types; subclasses can override this to add more.
     */
    protected void setupMessages() {
        // register generic transport messages
        registerMessage(1, SshMsgDisconnect.class);
        registerMessage(4, SshMsgDebug.class);
        registerMessage(2, SshMsgIgnore.class);
        registerMessage(3, SshMsgUnimplemented.class);
        registerMessage(20, SshMsgKexInit.class);
        registerMessage(21, SshMsgNewKeys.class);
        registerMessage(6, SshMsgServiceAccept.class);
        registerMessage(5, SshMsgServiceRequest.class);
    }

    public Socket getSocket() {
        return socket;
    }

    /**
     * Starts a key exchange from this side by sending our KEXINIT and then requiring that the next
     * message not consumed by the fresh dispatcher is the peer's KEXINIT, else a
     * TransportException is thrown. The reader lock is taken before the writer lock, the same
     * order the other overload and KexDispatcher use.
     */
    public void exchangeKeys() throws IOException {

        // perform key exchange
        SshMsgKexInit init = factory.createInitMessage();
        synchronized (reader) {
            synchronized (writer) {
                // Reset so that a KEXINIT arriving during the exchange is returned by
                // receiveMessage instead of starting a nested exchange.
                dispatcher = new TransportDispatcher();
                sendMessage(init);
                Message message = receiveMessage();
                assertIsKexInit(message);
                SshMsgKexInit serverInit = (SshMsgKexInit) message;

                // perform exchange
                exchangeKeys(init, serverInit);
            }
        }
    }

    /**
     * Answers a KEXINIT the peer already sent: our own KEXINIT is sent, then our message goes
     * first and the peer's second, the same order exchangeKeys() uses.
     */
    protected void exchangeKeys(SshMsgKexInit clientInit) throws IOException {
        SshMsgKexInit init = factory.createInitMessage();
        synchronized (reader) {
            synchronized (writer) {
                dispatcher = new TransportDispatcher();
                sendMessage(init);
                exchangeKeys(init, clientInit);
            }
        }
    }

    /**
     * The order matters: the suite is chosen before runKeyExchange because the cipher and MAC
     * helpers read currentSuite, our NEWKEYS is sent before the peer's is awaited, and the reader
     * and writer switch algorithms only after the peer's NEWKEYS arrives. Any IOException,
     * including a TransportException from getSuite or assertIsNewKeys, sends DISCONNECT with
     * reason 3, closes the transport and is rethrown.
     */
    protected void exchangeKeys(SshMsgKexInit clientInit, SshMsgKexInit serverInit) throws IOException {

        try {
            // start key exchange
            logger.kexStarted();

            // determine algorithm suite
            currentSuite = getSuite(clientInit, serverInit);
            logger.suite(currentSuite);

            // run key exchange
            KeyCreator creator = runKeyExchange();

            // set session id
            if (sessionId == null) {
                sessionId = creator.getExchangeHash();
            }
            creator.setSessionId(sessionId);

            // send new keys
            sendMessage(new SshMsgNewKeys());

            // wait for new keys
            assertIsNewKeys(receiveMessage());
            setReaderAlgorithms(creator);
            setWriterAlgorithms(creator);
            // From here on, a peer KEXINIT is handled inside receiveMessage as a re-key.
            dispatcher = new KexDispatcher();
            logger.kexFinished();
        } catch (IOException e) {
            // 3: key exchange failed
            unrecoverableTransportError(e, 3);
            throw e;
        }
    }

    protected abstract AlgorithmSuite getSuite(SshMsgKexInit clientInit, SshMsgKexInit kexInit) throws TransportException;

    protected abstract KeyCreator runKeyExchange() throws IOException;

    protected abstract void setReaderAlgorithms(KeyCreator keyCreator) throws TransportException;

    protected abstract void setWriterAlgorithms(KeyCreator keyCreator) throws TransportException;

    // common algorithm creation methods

    protected Cipher getClientServerCipher(KeyCreator creator, int opMode) throws TransportException {
        // The key length and IV length come from the factory by cipher name, and the IV is sized
        // to the cipher block length.
        String name = currentSuite.getClientServerCipher();
        byte[] key = creator.createClientServerCipherKey(factory.getCipherKeyLength(name));
        byte[] iv = creator.createClientServerIV(factory.getCipherBlockLength(name));
        return factory.getCipher(name, key, iv, opMode);
    }

    /**
     * Same steps as the client-to-server helper, for the opposite direction.
     */
    protected Cipher getServerClientCipher(KeyCreator creator, int opMode) throws TransportException {
        String name = currentSuite.getServerClientCipher();
        byte[] key = creator.createServerClientCipherKey(factory.getCipherKeyLength(name));
        byte[] iv = creator.createServerClientIV(factory.getCipherBlockLength(name));
        return factory.getCipher(name, key, iv, opMode);
    }

    /**
     * MAC keys need only a length from the factory; there is no IV.
     */
    protected Mac getClientServerMac(KeyCreator creator) throws TransportException {
        String name = currentSuite.getClientServerMac();
        byte[] key = creator.createClientServerMacKey(factory.getMacKeyLength(name));
        return factory.getMac(name, key);
    }

    protected Mac getServerClientMac(KeyCreator creator) throws TransportException {
        String name = currentSuite.getServerClientMac();
        byte[] key = creator.createServerClientMacKey(factory.getMacKeyLength(name));
        return factory.getMac(name, key);
    }

    /**
     * Reader, writer and socket are closed in that order; a failure skips the remaining ones and
     * is logged, and the closed event is logged in every case.
     */
    public void close() {
        if (isClosed()) {
            return;
        }
        closed = true;

        try {
            // close streams
            reader.close();
            writer.close();
            socket.close();
        } catch (Exception e) {
            logger.error(obfuscatedStrings[1], e);
        } finally {
            logger.closed();
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Writes are serialised on the writer lock; a failure logs, closes the transport and is
     * rethrown.
     */
    public void sendMessage(Message message) throws IOException {
        try {
            synchronized (writer) {
                writer.writeMessage(message);
                logger.messageSent(message);
            }
        } catch (IOException e) {
            unrecoverableError(e);
            throw e;
        }
    }

    /**
     * Keeps reading while the dispatcher consumes messages and returns the first one it declines,
     * or null if the reader yields null. For example, IGNORE, DEBUG and then a message that is not
     * TransportDispatchable gives two consumed messages and returns the third.
     */
    public Message receiveMessage() throws IOException {
        Message message = null;
        try {
            synchronized (reader) {
                message = reader.readMessage();
                while (message != null) {
                    logger.messageReceived(message);
                    if (!dispatcher.dispatch(message)) {
                        break;
                    }
                    message = reader.readMessage();
                }
            }
        } catch (CompressionException e) {
            // 6: compression error
            unrecoverableTransportError(e, 6);
            throw e;
        } catch (MacException e) {
            // 5: MAC error
            unrecoverableTransportError(e, 5);
            throw e;
        } catch (IOException e) {
            // Other I/O failures close without a DISCONNECT; the compression and MAC catches above
            // must stay ahead of this one.
            unrecoverableError(e);
            throw e;
        }
        return message;
    }

    protected void assertIsKexInit(Message message) throws TransportException {
        if (message instanceof SshMsgKexInit) {
            return;
        }
        // A null message also fails the instanceof check and ends up in the exception text.
        throw new TransportException(obfuscatedStrings[0] + message);
    }

    public byte[] getSessionId() {
        return sessionId;
    }

    /**
     * Returns the number of bytes which have been sent through the socket.
     *
     * @return sent bytes count
     */
    public long getSentBytesCount() {
        return writer.getBytesCount();
    }

    /**
     * Returns the number of bytes which have been received through the socket.
     *
     * @return received bytes count
     */
    public long getReceivedBytesCount() {
        return reader.getBytesCount();
    }

    /**
     * Retrieves the agreed algorithm suite which has been established after the last key exchange.
     *
     * @return the agreed algorithm suite which has been established after the last key exchange
     */
    public AlgorithmSuite getCurrentSuite() {
        return currentSuite;
    }

    /**
     * Registration and lookup are delegated to the reader, which owns the id-to-class table.
     */
    public void registerMessage(int id, Class messType) {
        reader.registerMessage(id, messType);
    }

    public void unregisterMessage(int id) {
        reader.unregisterMessage(id);
    }

    public boolean knowsMessage(int id) {
        return reader.knowsMessage(id);
    }

    public abstract ProtocolVersion getClientVersion();

    public abstract ProtocolVersion getServerVersion();

    // initialization and error handling methods

    protected void initProtocol() throws IOException {
        try {
            // The caller's timeout is saved so it can be restored once the version line has been
            // read.
            int timeout = socket.getSoTimeout();
            socket.setSoTimeout((int) initTimeout);
            localVersion.writeTo(socket.getOutputStream());
            logger.localVersion(localVersion);
            remoteVersion = ProtocolVersion.readFrom(socket.getInputStream());
            socket.setSoTimeout(timeout);
        } catch (IOException e) {
            unrecoverableError(e);
            throw e;
        }
        logger.remoteVersion(remoteVersion);
        // Compatibility is checked only after the remote version has been logged, so a mismatch
        // still shows both versions in the log.
        assertVersionsCompatible();
    }

    protected void assertVersionsCompatible() throws IOException {
        if (localVersion.isCompatible(remoteVersion)) {
            return;
        }

        String text = obfuscatedStrings[3] + localVersion.getVersion() + "" + remoteVersion.getVersion();
        TransportException ex = new TransportException(text);
        // 8: protocol version not supported
        unrecoverableTransportError(ex, 8);
        throw ex;
    }

    protected void assertIsNewKeys(Message message) throws TransportException {
        if (message instanceof SshMsgNewKeys) {
            return;
        }
        throw new TransportException(obfuscatedStrings[0] + message);
    }

    protected void unrecoverableError(Exception e) {
        // After close this does nothing, so nested failures during shutdown are neither logged
        // twice nor closed twice.
        if (isClosed()) {
            return;
        }
        logger.error(obfuscatedStrings[2], e);
        close();
    }

    /**
     * If the DISCONNECT send fails, sendMessage closes the transport, and the unrecoverableError
     * call in finally then returns at once because the transport is already closed.
     */
    protected void unrecoverableTransportError(IOException e, int reason) throws IOException {
        if (isClosed()) {
            return;
        }

        try {
            sendMessage(new SshMsgDisconnect(reason, e.getMessage(), ""));
        } catch (Exception ex) {
            // nothing to do
        } finally {
            unrecoverableError(e);
        }
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    /**
     * A handler returning true means the message is consumed and receiveMessage keeps reading;
     * false hands it back to the caller. Messages that are not TransportDispatchable are always
     * handed back.
     */
    protected class TransportDispatcher implements TransportMessageDispatcher {
        // generic transport messages

        public boolean onSshMsgDisconnect(SshMsgDisconnect mess) {
            // The transport is closed but the message still counts as consumed.
            close();
            return true;
        }

        public boolean onSshMsgIgnore(SshMsgIgnore mess) {

            // do nothing
            return true;
        }

        public boolean onSshMsgDebug(SshMsgDebug mess) {
            // do nothing
            return true;
        }

        public boolean onSshMsgKexInit(SshMsgKexInit mess) {
            // Declined so that exchangeKeys() can take the peer's reply from receiveMessage.
            return false;
        }

        public boolean onSshMsgUnknown(SshMsgUnknown mess) {
            try {
                // Unknown ids are answered with UNIMPLEMENTED; a failed send is ignored, since
                // sendMessage has already closed the transport.
                sendMessage(new SshMsgUnimplemented(mess.getId()));
            } catch (Exception e) {
                // nothing to do
            }
            return true;
        }

        public boolean dispatch(Message mess) {
            if (!(mess instanceof TransportDispatchable)) {
                return false;
            }
            TransportDispatchable dispatchable = (TransportDispatchable) mess;
            return dispatchable.accept(this);
        }
    }

    /**
     * Runs the re-key on the receiving thread, which already holds the reader lock, so taking
     * reader and then writer keeps the lock order. Exceptions are swallowed here because the
     * exchange code has already done its own error handling.
     */
    protected class KexDispatcher extends TransportDispatcher {

        @Override
        public boolean onSshMsgKexInit(SshMsgKexInit mess) {
            try {
                exchangeKeys(mess);
            } catch (Exception e) {
                // nothing to do
            }
            return true;
        }
    }

  private static char[] toScrambledChars(String s) {
    char[] chars = s.toCharArray();
    // A one-char input is XORed with 0x59 here and again with 0x1E by unscrambleString at index 0.
    if (chars.length == 1) {
      chars[0] ^= 0x59;
    }
    return chars;
  }

  private static String unscrambleString(char[] chars) {
    char[] byteChars = chars;
    for (int i = 0; i < byteChars.length; i++) {
      // The key cycles every five positions (index 0 gives 0x1E, 1 gives 0x65, 2 gives 0xF, 3
      // gives 0x54, 4 gives 0x59); the array is changed in place and the result is interned.
      byteChars[i] = (char)(byteChars[i] ^ (i % 5 == 4 ? 0x59: (i % 5 == 3 ? 0x54: (i % 5 == 2 ? 0xF: (i % 5 == 1 ? 0x65: 0x1E)))));
    }
    return new String(byteChars).intern();
  }
}
