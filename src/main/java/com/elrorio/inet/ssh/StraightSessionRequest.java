package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;

import java.io.IOException;

/**
 * Opens the session with the window and packet size asked for, and fails if the server refuses them.
 */
public class StraightSessionRequest extends SessionRequest {

    public StraightSessionRequest(long windowSize, int packetSize) {
        super(windowSize, packetSize);
    }

    /**
     * Window and packet size stay as SessionRequest's no-argument constructor leaves them.
     */
    public StraightSessionRequest() {
    }

    public void execute(ConnectionClient connection) throws IOException {
        // Any IOException from openSession reaches the caller, and nothing retries with other
        // sizes.
        session = connection.openSession(windowSize, packetSize);
    }
}
