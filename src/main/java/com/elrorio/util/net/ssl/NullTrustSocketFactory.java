/*
 * A SocketFactory whose sockets come from an SSLContext that has no key managers and a
 * NullTrustManager as its only trust manager. Each instance builds its context and
 * SSLSocketFactory once, in the constructor. Every createSocket overload forwards its arguments
 * unchanged to that SSLSocketFactory. getDefault is the static lookup that SocketFactory-based
 * APIs use; it turns checked setup failures into RuntimeException.
 */
package com.elrorio.util.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class NullTrustSocketFactory extends SocketFactory {

    private final SSLSocketFactory base;
    /**
     * Protocol name for SSLContext.getInstance, resolved once when the class loads.
     */
    private static final String protocolName = decrypt(xorChars(""));

    /**
     * Builds a new instance on each call rather than returning a shared one.
     */
    public static SocketFactory getDefault() {
        try {
            return new NullTrustSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Throws NoSuchAlgorithmException if the platform has no SSLContext for the protocol named in
     * protocolName.
     */
    public NullTrustSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        base = createContext().getSocketFactory();
    }

    @Override
    public Socket createSocket() throws IOException {
        return base.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return base.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return base.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return base.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return base.createSocket(address, port, localAddress, localPort);
    }

    /**
     * An empty KeyManager array means this side presents no certificate of its own. A new
     * SecureRandom seeds each context.
     */
    private SSLContext createContext() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance(protocolName);
        context.init(new KeyManager[0], new TrustManager[] {new NullTrustManager()}, new SecureRandom());
        return context;
    }

    private static char[] xorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 85;
        }
        return chars;
    }

    // XORs each char with a key that cycles over five values
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
