/*
 * Opens UDT client connections. It binds a UDP end point to the descriptor's local address, or to
 * a default host on port 0 when none is given. It then connects a UDTClient to the remote host and
 * port and wraps the client in a UdtRawConnection. The descriptor's timeout goes to both the end
 * point and the client.
 */
package com.elrorio.inet;

import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;

import udt.UDPEndPoint;
import udt.UDTClient;

/**
 * <p/>
 * A UdtConnectionFactory is a ConnectionFactory implementation that creates
 * UDT connections.
 */
public class UdtConnectionFactory implements ConnectionFactory {
    /**
     * Read by UdtSocketConnection's constructor: when it is non-zero, each new socket connection
     * flips AbstractEvent.flag.
     */
    public static int debugFlag;

    /**
     * Host used for the local end point when the descriptor has no local address.
     */
    private static final String DEFAULT_LOCAL_HOST = decode(toChars(""));

    public SyncRawConnection connect(ConnectionDescriptor descriptor) throws IOException {
        try {
            // A fresh end point is created for each connect, so connections do not share a local
            // end point.
            UDTClient client = new UDTClient(createEndPoint(descriptor), descriptor.getTimeout());
            client.connect(descriptor.getRemoteAddress().getHost(), descriptor.getRemoteAddress().getPort());

            return new UdtRawConnection(client, descriptor.getRemoteAddress());
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    private UDPEndPoint createEndPoint(ConnectionDescriptor descriptor) throws IOException {
        TransportAddress localAddress = descriptor.getLocalAddress();
        InetAddress address = localAddress != null
                ? localAddress.asInetAddress()
                : InetAddress.getByName(DEFAULT_LOCAL_HOST);
        int port = localAddress != null ? localAddress.getPort() : 0;

        return new UDPEndPoint(address, port, descriptor.getTimeout());
    }

    /**
     * First step of decoding an obfuscated string constant.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character literal is XOR-ed here and again at index 0 in decode.
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    /**
     * Second step of decoding an obfuscated string constant.
     */
    private static String decode(char[] chars) {
        // Keys cycle by i % 5, and the array is changed in place before interning.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
