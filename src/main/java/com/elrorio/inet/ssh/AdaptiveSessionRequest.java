package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionException;

import java.io.IOException;

/**
 * Opens the session with the window and packet size asked for; when the server refuses, halves them and tries again,
 * down to {@link #MIN_PACKET_SIZE}.
 */
public class AdaptiveSessionRequest extends SessionRequest {

    public static final int MIN_PACKET_SIZE = 4096;

    public AdaptiveSessionRequest(long windowSize, int packetSize) {
        super(windowSize, packetSize);
    }

    public AdaptiveSessionRequest() {
    }

    public void execute(ConnectionClient connection) throws IOException {
        // Works on copies, so the windowSize and packetSize fields keep the requested values.
        long window = windowSize;
        int packet = packetSize;
        while (true) {
            try {
                session = connection.openSession(window, packet);
                return;
            } catch (ConnectionException e) {
                // Gives up when the connection has closed or the next packet would fall below
                // 4096. From 32768 the packets tried are 32768, 16384, 8192 and 4096, with windows
                // 131072, 65536, 32768 and 16384, since the window never drops below the packet.
                if (connection.isClosed() || packet / 2 < MIN_PACKET_SIZE) {
                    throw e;
                }
                packet /= 2;
                window = Math.max(window / 2, packet);
            }
        }
    }
}
