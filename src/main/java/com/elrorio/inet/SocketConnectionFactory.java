/*
 * Opens TCP connections. connect creates a Socket, connects it to the descriptor's remote address
 * within the descriptor's timeout, applies socket options, and wraps the socket in a
 * SocketRawConnection. Buffer sizes are optional, and a null leaves that option at the socket's
 * default. toString reports both configured sizes.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.socket.SocketRawConnection;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class SocketConnectionFactory implements ConnectionFactory {

    /**
     * A null means the option is not set. configure checks each field before it calls the Socket
     * setter.
     */
    private final Integer receiveBufferSize;
    private final Integer sendBufferSize;

    public static int instanceCount = 0;

    private static final int[] KEYS = {
            0x3e, 0x1b,
            0x6b, 0x66,
            0x5e
    };

    private static final String[] LABELS = {
            decrypt(toXorChars("")),
            decrypt(toXorChars(""))
    };

    public SocketConnectionFactory(Integer receiveBufferSize, Integer sendBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
        this.sendBufferSize = sendBufferSize;
    }

    public SyncRawConnection connect(ConnectionDescriptor descriptor) throws IOException {
        int iterator = instanceCount;
        Socket socket = new Socket();
        // The long timeout is narrowed to int milliseconds for Socket.connect, where 0 means wait
        // without limit. A failed connect throws IOException to the caller before configure runs.
        socket.connect(descriptor.getRemoteAddress().asSocketAddress(),
                (int) descriptor.getTimeout());
        // Options are applied only after connect succeeds, and the configured socket is what gets
        // wrapped.
        configure(socket, descriptor);
        SocketRawConnection socketRawConnection = new SocketRawConnection(socket);
        if (iterator != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
        return socketRawConnection;
    }

    @Override
    public String toString() {
        int iterator = instanceCount;
        String string = LABELS[1] + receiveBufferSize + LABELS[0] + sendBufferSize + '}';
        if (AbstractEvent.flag) {
            iterator++;
            instanceCount = iterator;
        }
        return string;
    }

    private void configure(Socket socket, ConnectionDescriptor descriptor) throws SocketException {
        socket.setReuseAddress(true);
        // The same descriptor timeout becomes the read timeout, so a blocking read throws
        // SocketTimeoutException after that many milliseconds. A value of 0 disables it.
        socket.setSoTimeout((int) descriptor.getTimeout());
        // Unboxing happens only after the null check. For example, receiveBufferSize=65536
        // requests a 65536-byte SO_RCVBUF, while sendBufferSize=null leaves SO_SNDBUF alone.
        if (null != receiveBufferSize) socket.setReceiveBufferSize(receiveBufferSize);
        if (null != sendBufferSize) socket.setSendBufferSize(sendBufferSize);
    }

    private static char[] toXorChars(String encryptedString) {
        char[] chars = encryptedString.toCharArray();
        // Pre-XORs a one-character input with the last KEYS value, 0x5e. Other lengths are
        // unchanged.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x5e);
        return chars;
    }

    // XOR-decodes an obfuscated string constant with the repeating KEYS sequence
    private static String decrypt(char[] enc) {
        for (int i = 0, n = enc.length; i < n; i++) {
            // Cycles through the five KEYS values by index modulo five and interns the result.
            enc[i] ^= KEYS[i % KEYS.length];
        }
        return new String(enc).intern();
    }

}
