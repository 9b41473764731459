package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.util.ConnectionParameters;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.crypto.Cipher;

/**
 * The client side of the SSH transport layer (RFC 4253): connects to the server, exchanges versions, runs the first
 * key exchange and switches to the negotiated algorithms.
 */
public class TransportClient extends Transport {

    private final TransportConfiguration configuration;

    /**
     * Returns only after connecting, exchanging versions and finishing the first key exchange.
     * initTimeout is set after super because it is first read by initProtocol.
     */
    public TransportClient(ConnectionParameters parameters, TransportConfiguration configuration) throws IOException {
        super(connect(parameters), configuration);
        this.configuration = configuration;
        this.initTimeout = parameters.getConnectionTimeout();
        initProtocol();
        exchangeKeys();
    }

    /**
     * Buffer sizes, TCP_NODELAY and traffic class are set before connect. A size of zero or less,
     * or a null option, keeps the platform default. A connection timeout of 0 waits forever. On
     * failure the socket is closed so it does not leak.
     */
    private static Socket connect(ConnectionParameters parameters) throws IOException {
        Socket socket = new Socket();
        if (parameters.getSendBuffer() > 0) {
            socket.setSendBufferSize(parameters.getSendBuffer());
        }
        if (parameters.getReceiveBuffer() > 0) {
            socket.setReceiveBufferSize(parameters.getReceiveBuffer());
        }
        if (parameters.getTcpNoDelay() != null) {
            socket.setTcpNoDelay(parameters.getTcpNoDelay().booleanValue());
        }
        if (parameters.getTrafficClass() != null) {
            socket.setTrafficClass(parameters.getTrafficClass().intValue());
        }
        try {
            socket.connect(new InetSocketAddress(parameters.getHost(), parameters.getPort()),
                    (int) parameters.getConnectionTimeout());
            socket.setSoTimeout((int) parameters.getSoTimeout());
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }

    protected AlgorithmSuite getSuite(SshMsgKexInit clientInit, SshMsgKexInit serverInit) throws TransportException {
        return new AlgorithmSuite(clientInit, serverInit);
    }

    protected KeyCreator runKeyExchange() throws IOException {
        KeyExchange exchange = factory.getKeyExchange(currentSuite.getKeyExchange(), this);
        KeyFormat keyFormat = factory.getSshKeyFormat(currentSuite.getServerHostKeyFormat());
        return exchange.runClient(configuration.checkServerKeySignature(), keyFormat);
    }

    /**
     * The reader uses the server-to-client algorithms and the writer the client-to-server ones,
     * matching this side's role.
     */
    protected void setReaderAlgorithms(KeyCreator keyCreator) throws TransportException {
        reader.setCipher(getServerClientCipher(keyCreator, Cipher.DECRYPT_MODE));
        reader.setMac(getServerClientMac(keyCreator));
        reader.setCompression(factory.getCompression(currentSuite.getServerClientCompr(), Compression.DECOMPRESS_MODE));
    }

    protected void setWriterAlgorithms(KeyCreator keyCreator) throws TransportException {
        writer.setCipher(getClientServerCipher(keyCreator, Cipher.ENCRYPT_MODE));
        writer.setMac(getClientServerMac(keyCreator));
        writer.setCompression(factory.getCompression(currentSuite.getClientServerCompr(), Compression.COMPRESS_MODE));
    }

    public ProtocolVersion getClientVersion() {
        return localVersion;
    }

    public ProtocolVersion getServerVersion() {
        return remoteVersion;
    }
}
